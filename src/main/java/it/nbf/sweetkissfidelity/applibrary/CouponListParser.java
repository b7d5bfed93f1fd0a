/*
 * Collects one block of a paged coupon list from an XML reply and merges it into a list the caller
 * keeps across blocks. initState resets the counters and starts a fresh list. parseData reads the
 * paging counts and appends one CouponItem, flagged S, for each array entry with a non-empty code.
 * The constructor then appends those items to the caller's list and, if fewer rows than the record
 * total are held, adds one empty row flagged N. getNextBlock gives the number of the block after
 * the one parsed.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CouponListParser extends BaseResponse {

    private List<CouponItem> coupons;
    private Integer blockNumber;
    private Integer nextBlock;
    /**
     * Record count across all blocks, read from AD_numrecordtot and compared with the merged list
     * size in the constructor.
     */
    private Integer recordTotal;

    /**
     * These fields have no initializers, so values that initState or parseData assign while super
     * runs are kept after it returns. The constructor reads this.coupons and recordTotal on that
     * basis.
     */
    public CouponListParser(Document document, BaseActivity activity, List<CouponItem> coupons) {
        super(document, activity);
        // Appends this block's parsed items after those the caller already holds, then makes the
        // caller's list the one getCoupons returns, so the caller's list is changed in place.
        coupons.addAll(this.coupons);
        this.coupons = coupons;
        // Example: a recordTotal of 50 with 20 items after merging adds a 21st row with empty
        // fields and flag N, while parsed rows carry S. An empty list, or one already at 50, gets
        // no extra row.
        if( coupons.size() > 0 && coupons.size() < recordTotal )
            coupons.add( new CouponItem("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N")); // per gestire lista più lunghe di un blocco
    }

    @Override
    public void initState(Activity activity) {
        // Zero counts and a next block of 1 remain in place if parseData never runs.
        recordTotal = blockNumber = 0;
        nextBlock = 1;
        coupons = new LinkedList<>();
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element couponElement) {
        recordTotal = Integer.parseInt( xmlReader.getValue(couponElement, "AD_numrecordtot"));
        Integer.parseInt( xmlReader.getValue(couponElement, "AD_numblocchitot"));
        blockNumber = Integer.parseInt( xmlReader.getValue(couponElement, "AD_numblocco"));
        Integer.parseInt( xmlReader.getValue(couponElement, "AD_numrecordblocco"));
        // Example: a reply for block 3 sets nextBlock to 4.
        nextBlock = blockNumber + 1;
        // getElementsByTagName searches all descendants in document order, and only the first
        // match is walked.
        NodeList listChild = couponElement.getElementsByTagName("AD_ArrayOf_couponlist");
        // A reply without the array element gives an empty list.
        if(listChild.getLength() > 0 && listChild.item(0).hasChildNodes()) {
            Node item = listChild.item(0).getFirstChild();
            while(item != null) {
                // Skips non-element nodes, such as whitespace text between entries.
                if(item.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) item;
                    // Drops entries with an empty AD_codice. The final S argument marks the row as
                    // built from reply data, unlike the N placeholder row the constructor adds.
                    if( !xmlReader.getValue(child,        "AD_codice").equals(""))
                        coupons.add( new CouponItem(xmlReader.getValue(child,           "AD_codice"), xmlReader.getValue(child,          "AD_titolo"),
                                                    xmlReader.getValue(child,        "AD_sottotitolo"), xmlReader.getValue(child,           "AD_barcode"),
                                                    xmlReader.getValue(child,             "AD_tipo"), xmlReader.getValue(child,      "AD_prezzointero"),
                                                    xmlReader.getValue(child,    "AD_prezzoscontato"), xmlReader.getValue(child,         "AD_pubblicita"),
                                                    xmlReader.getValue(child,       "AD_percsconto"), xmlReader.getValue(child,   "AD_validitaritirodal"),
                                                    xmlReader.getValue(child,   "AD_validitaritiroal"), xmlReader.getValue(child, "AD_validitautilizzodal"),
                                                    xmlReader.getValue(child, "AD_validitautilizzoal"), xmlReader.getValue(child,              "AD_cap"),
                                                    xmlReader.getValue(child,           "AD_citta"), xmlReader.getValue(child,           "AD_prov"),
                                                    xmlReader.getValue(child,          "AD_descr"), xmlReader.getValue(child,            "AD_pdv"),
                                                    xmlReader.getValue(child,      "AD_immagine"), xmlReader.getValue(child,        "AD_immagini"),
                                                    xmlReader.getValue(child,            "AD_url"), xmlReader.getValue(child,    "AD_statocoupon"),
                                                    "S"));
                }
                item = item.getNextSibling();
            }
        }
    }

    public List<CouponItem> getCoupons() {
        return coupons;
    }

    public Integer getNextBlock() {
        return nextBlock;
    }
}
