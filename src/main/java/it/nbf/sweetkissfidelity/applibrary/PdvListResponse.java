package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses one block of a paged point-of-sale list. Real entries are flagged "S"; a trailing
 * all-empty entry flagged "N" marks that more records remain.
 */
public class PdvListResponse extends BaseResponse {
    private Integer totalRecords;
    private Integer blockNumber;
    private List<PdvItem> pdvs;


    public PdvListResponse(Document doc, Activity activity) {
        super(doc, activity);
    }

    @Override
    public void initState(Activity activity) {
        // Both counters start at 0 so an unparsed response reports no records.
        totalRecords = blockNumber = 0;

        pdvs = new LinkedList<>();
    }

    @Override
    protected void parseData(XmlReader r, Element element) {
        // The block count is kept for the placeholder below; the per-block count is parsed but not
        // kept. A non-numeric value still throws NumberFormatException here.
        totalRecords = Integer.parseInt(r.c(element, "AD_numrecordtot"));
        int totalBlocks = Integer.parseInt(r.c(element, "AD_numblocchitot"));
        blockNumber = Integer.parseInt(r.c(element, "AD_numblocco"));
        Integer.parseInt(r.c(element, "AD_numrecordblocco"));

        // Only the first matching array element is walked. Its direct children are the entries.
        NodeList arrPdvs = element.getElementsByTagName("AD_ArrayOf_pdvlist");
        if (arrPdvs.getLength() > 0 && arrPdvs.item(0).hasChildNodes()) {
            Node p = arrPdvs.item(0).getFirstChild();
            while (p != null) {
                // Text and whitespace nodes between entries are skipped.
                if (p.getNodeType() == Node.ELEMENT_NODE) {
                    Element pdv = (Element) p;
                    // Entries with an empty AD_idpdv are dropped, so they never count toward the
                    // list size.
                    if (!r.c(pdv, "AD_idpdv").equals("")) {
                        pdvs.add(new PdvItem(
                                r.c(pdv, "AD_idpdv"),
                                r.c(pdv, "AD_ragsoc"),
                                r.c(pdv, "AD_indirizzo"),
                                r.c(pdv, "AD_cap"),
                                r.c(pdv, "AD_citta"),
                                r.c(pdv, "AD_prov"),
                                r.c(pdv, "AD_nazione"),
                                r.c(pdv, "AD_tel"),
                                r.c(pdv, "AD_fax"),
                                r.c(pdv, "AD_email"),
                                r.c(pdv, "AD_piva"),
                                r.c(pdv, "AD_descragg"),
                                r.c(pdv, "AD_lat"),
                                r.c(pdv, "AD_lon"),
                                r.c(pdv, "AD_url"),
                                r.c(pdv, "AD_facebook"),
                                r.c(pdv, "AD_twitter"),
                                r.c(pdv, "AD_instagram"),
                                r.c(pdv, "AD_youtube"),
                                r.c(pdv, "AD_pinterest"),
                                r.c(pdv, "AD_whatsapp"),
                                r.c(pdv, "AD_pref"),
                                r.c(pdv, "AD_immagine"),
                                r.c(pdv, "AD_immagini"),
                                r.c(pdv, "AD_galleria"),
                                r.c(pdv, "AD_pc01"),
                                r.c(pdv, "AD_idcard"),
                                r.c(pdv, "AD_rigatesto01"),
                                r.c(pdv, "AD_rigaparam01"),
                                r.c(pdv, "AD_rigatesto02"),
                                r.c(pdv, "AD_rigaparam02"),
                                r.c(pdv, "AD_rigatesto03"),
                                r.c(pdv, "AD_rigaparam03"),
                                r.c(pdv, "AD_rigatesto04"),
                                r.c(pdv, "AD_rigaparam04"),
                                "S"
                        ));
                    }
                }
                p = p.getNextSibling();
            }
        }

        // Trailing placeholder entry while more blocks remain (this list holds this block only)
        if (pdvs.size() > 0 && blockNumber < totalBlocks) {
            pdvs.add(new PdvItem(
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "",
                    "N"
            ));
        }
    }

    /**
     * Returns the live list, placeholder included, not a copy.
     */
    public List<PdvItem> getPdvs() {
        return pdvs;
    }
}
