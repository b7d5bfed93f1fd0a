/*
 * Parses one block of a PdvItem list. Unlike the movement and reference lists, it does not join
 * earlier blocks: the list holds only this reply's entries. initState sets zero counters and an
 * empty list. parseData adds each entry of the reply, flagged "S", and then an empty entry flagged
 * "N" if later blocks remain.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PdvListResponse extends BaseResponse {
    /**
     * Only these two counters are kept; no next-block value is stored here.
     */
    private Integer totalRecords;
    private Integer blockNumber;
    private List<PdvItem> pdvs;


    public PdvListResponse(Document doc, Activity activity) {
        super(doc, activity);
    }

    @Override
    public void initState(Activity activity) {
        // Before a block is parsed, the counters are zero and the list is empty.
        totalRecords = blockNumber = 0;

        pdvs = new LinkedList<>();
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element element) {
        // The block count is kept for the placeholder below; the per-block count is parsed but not
        // kept. A non-numeric value still throws NumberFormatException here.
        totalRecords = Integer.parseInt(xmlReader.getChildText(element, "AD_numrecordtot"));
        int totalBlocks = Integer.parseInt(xmlReader.getChildText(element, "AD_numblocchitot"));
        blockNumber = Integer.parseInt(xmlReader.getChildText(element, "AD_numblocco"));
        Integer.parseInt(xmlReader.getChildText(element, "AD_numrecordblocco"));

        // Only the first AD_ArrayOf_pdvlist element is walked. Non-element nodes and items with an
        // empty AD_idpdv are skipped.
        NodeList arrPdvs = element.getElementsByTagName("AD_ArrayOf_pdvlist");
        if (arrPdvs.getLength() > 0 && arrPdvs.item(0).hasChildNodes()) {
            Node p = arrPdvs.item(0).getFirstChild();
            while (p != null) {
                if (p.getNodeType() == Node.ELEMENT_NODE) {
                    Element pdv = (Element) p;
                    if (!xmlReader.getChildText(pdv, "AD_idpdv").equals("")) {
                        // Values are passed by position in PdvItem's constructor order, so adding
                        // a field means changing this call and the placeholder below.
                        pdvs.add(new PdvItem(
                                xmlReader.getChildText(pdv, "AD_idpdv"),
                                xmlReader.getChildText(pdv, "AD_ragsoc"),
                                xmlReader.getChildText(pdv, "AD_indirizzo"),
                                xmlReader.getChildText(pdv, "AD_cap"),
                                xmlReader.getChildText(pdv, "AD_citta"),
                                xmlReader.getChildText(pdv, "AD_prov"),
                                xmlReader.getChildText(pdv, "AD_nazione"),
                                xmlReader.getChildText(pdv, "AD_tel"),
                                xmlReader.getChildText(pdv, "AD_fax"),
                                xmlReader.getChildText(pdv, "AD_email"),
                                xmlReader.getChildText(pdv, "AD_piva"),
                                xmlReader.getChildText(pdv, "AD_descragg"),
                                xmlReader.getChildText(pdv, "AD_lat"),
                                xmlReader.getChildText(pdv, "AD_lon"),
                                xmlReader.getChildText(pdv, "AD_url"),
                                xmlReader.getChildText(pdv, "AD_facebook"),
                                xmlReader.getChildText(pdv, "AD_twitter"),
                                xmlReader.getChildText(pdv, "AD_instagram"),
                                xmlReader.getChildText(pdv, "AD_youtube"),
                                xmlReader.getChildText(pdv, "AD_pinterest"),
                                xmlReader.getChildText(pdv, "AD_whatsapp"),
                                xmlReader.getChildText(pdv, "AD_pref"),
                                xmlReader.getChildText(pdv, "AD_immagine"),
                                xmlReader.getChildText(pdv, "AD_immagini"),
                                xmlReader.getChildText(pdv, "AD_galleria"),
                                xmlReader.getChildText(pdv, "AD_pc01"),
                                xmlReader.getChildText(pdv, "AD_idcard"),
                                xmlReader.getChildText(pdv, "AD_rigatesto01"),
                                xmlReader.getChildText(pdv, "AD_rigaparam01"),
                                xmlReader.getChildText(pdv, "AD_rigatesto02"),
                                xmlReader.getChildText(pdv, "AD_rigaparam02"),
                                xmlReader.getChildText(pdv, "AD_rigatesto03"),
                                xmlReader.getChildText(pdv, "AD_rigaparam03"),
                                xmlReader.getChildText(pdv, "AD_rigatesto04"),
                                xmlReader.getChildText(pdv, "AD_rigaparam04"),
                                "S"
                        ));
                    }
                }
                p = p.getNextSibling();
            }
        }

        // Trailing placeholder entry while more blocks remain (this list holds this block only)
        if (pdvs.size() > 0 && blockNumber < totalBlocks) {
            // Example: block 1 of 3 with entries gets this entry, block 3 of 3 does not, and an
            // empty block never does. Every value but the flag is empty.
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
     * Returns the live list, including any placeholder.
     */
    public List<PdvItem> getPdvs() {
        return pdvs;
    }
}
