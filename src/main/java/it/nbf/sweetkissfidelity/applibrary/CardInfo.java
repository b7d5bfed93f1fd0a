/*
 * Converts one card's balances, last dates, service type, back flag and two image URLs to and from
 * a single text line of nine fields joined by ";-;". toOfflineString writes the fields in the same
 * order that addLine reads them back. The loaded flag is set by the full constructor or by the
 * first accepted line, and once it is set every later addLine does nothing.
 */
package it.nbf.sweetkissfidelity.applibrary;

/**
 * The card kept for offline use: one line per card in the offline_data file. Read back line by
 * line with addLine; the first card read is the one this object holds.
 */
public class CardInfo {

    /**
     * No stored value may contain this sequence, or addLine reads the later fields at shifted
     * positions.
     */
    private static final String FIELD_SEPARATOR = ";-;";

    private String clientId = "";
    private Float saldoPunti = 0f;
    private Integer saldoRegalo = 0;
    private String dataLastR = "";
    private String dataLastP = "";
    private String servTipo = "";
    private String retro = "";
    private String urlFront = "";
    private String urlBack = "";
    private boolean loaded = false;

    public CardInfo() {
    }

    public CardInfo(String clientId, Float saldoPunti, Integer saldoRegalo, String dataLastR, String dataLastP,
                    String servTipo, String retro, String urlFront, String urlBack) {
        this.clientId = clientId;
        this.saldoPunti = saldoPunti;
        this.saldoRegalo = saldoRegalo;
        this.dataLastR = dataLastR;
        this.dataLastP = dataLastP;
        this.servTipo = servTipo;
        this.retro = retro;
        this.urlFront = urlFront;
        this.urlBack = urlBack;
        this.loaded = true;
    }

    public String toOfflineString() {
        // Neither balance may be null, since toString is called on both; a points balance of 12.5f
        // is written as 12.5, which Float.parseFloat reads back.
        return String.join(FIELD_SEPARATOR, clientId, saldoPunti.toString(), saldoRegalo.toString(), dataLastR,
                dataLastP, servTipo, retro, urlFront, urlBack);
    }

    public void addLine(String line) {
        // The -1 limit keeps trailing empty fields, so a line with only id and balances followed
        // by six empty fields (eight separators) still yields nine entries instead of three.
        String[] fields = line.split(FIELD_SEPARATOR, -1);
        // A line with more than nine fields is still accepted; the extra fields are ignored.
        if (loaded || fields.length < 9) {
            return;
        }
        clientId = fields[0];
        // A non-numeric balance throws NumberFormatException after clientId has already been
        // overwritten, and loaded stays false.
        saldoPunti = Float.parseFloat(fields[1]);
        saldoRegalo = Integer.parseInt(fields[2]);
        dataLastR = fields[3];
        dataLastP = fields[4];
        servTipo = fields[5];
        retro = fields[6];
        urlFront = fields[7];
        urlBack = fields[8];
        // Set last, so only a line whose two balances both parsed marks the card as loaded.
        loaded = true;
    }

    public String getClientId() {
        return clientId;
    }

    public Float getSaldoPunti() {
        return saldoPunti;
    }

    public Integer getSaldoRegalo() {
        return saldoRegalo;
    }

    public String getDataLastR() {
        return dataLastR;
    }

    public String getDataLastP() {
        return dataLastP;
    }

    public String getServTipo() {
        return servTipo;
    }

    // The back of the card carries the virtual-card flag (pref_cardretro).
    public String getVirtual() {
        return retro;
    }

    public String getUrlFront() {
        return urlFront;
    }

    public String getUrlBack() {
        return urlBack;
    }
}
