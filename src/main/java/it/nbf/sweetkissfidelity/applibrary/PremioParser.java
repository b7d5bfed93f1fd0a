/*
 * Parses one block of the paged prize reply. parseData reads the record counters and turns each
 * element child of the first AD_ArrayOf_premiolist into a type "S" PremioItem, skipping entries
 * with an empty code. The constructor then appends those prizes to the caller's list and, while
 * that list holds fewer rows than AD_numrecordtot, adds one type "N" row. getPage gives the block
 * number for the next request.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses one block of the paged prize list (PREMIOLIST, array AD_ArrayOf_premiolist); the caller's
 * list accumulates the prizes across blocks.
 */
public class PremioParser extends BaseResponse {

    private List<PremioItem> items;
    private Integer recordTotal;
    private Integer blockNumber;
    private Integer recordsInBlock;
    private Integer nextBlock;

    public PremioParser(Document document, BaseActivity activity, List<PremioItem> items) {
        // The fields have no initializers, so anything set on them while the super constructor
        // runs stays in place when it returns.
        super(document, activity);
        // Prizes read in this block go after those already in the caller's list, and that list
        // becomes the one getItems returns.
        if (this.items != null) {
            items.addAll(this.items);
        }
        this.items = items;
        // A "load more" row (type "N") while fewer than recordTotal prizes are loaded
        if (recordTotal != null && items.size() > 0 && items.size() < recordTotal)
            items.add(new PremioItem("", "", "", "", "", "", "", "", "", "", "", "N"));
    }

    @Override
    public void initState(Activity activity) {
        // Counters start at zero, and the first block to request is 1.
        recordTotal = blockNumber = recordsInBlock = 0;
        nextBlock = 1;
        items = new LinkedList<>();
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element element) {
        // A missing tag reads as "", which Integer.parseInt rejects with a NumberFormatException.
        recordTotal = Integer.parseInt(xmlReader.getValue(element, "AD_numrecordtot"));
        blockNumber = Integer.parseInt(xmlReader.getValue(element, "AD_numblocco"));
        recordsInBlock = Integer.parseInt(xmlReader.getValue(element, "AD_numrecordblocco"));
        // Example: block 2 gives nextBlock 3.
        nextBlock = blockNumber + 1;
        // getElementsByTagName searches all descendants, but only the first match is walked, and
        // only its direct children.
        NodeList listChild = element.getElementsByTagName("AD_ArrayOf_premiolist");
        if (listChild.getLength() > 0 && listChild.item(0).hasChildNodes()) {
            Node item = listChild.item(0).getFirstChild();
            while (item != null) {
                // Text nodes, such as whitespace between entries, are passed over.
                if (item.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) item;
                    // Entries with an empty code are skipped
                    if (!xmlReader.getValue(child, "AD_codice").equals(""))
                        items.add(new PremioItem(xmlReader.getValue(child, "AD_codice"), xmlReader.getValue(child, "AD_descr"),
                                                 xmlReader.getValue(child, "AD_punti"), xmlReader.getValue(child, "AD_titolo"),
                                                 xmlReader.getValue(child, "AD_descrizione"), xmlReader.getValue(child, "AD_puntirichiesti"),
                                                 xmlReader.getValue(child, "AD_immagine"), xmlReader.getValue(child, "AD_immagini"),
                                                 xmlReader.getValue(child, "AD_flagnote"), xmlReader.getValue(child, "AD_note"),
                                                 xmlReader.getValue(child, "AD_azione"), "S"));
                }
                item = item.getNextSibling();
            }
        }
    }

    public List<PremioItem> getItems() {
        return items;
    }

    // the block to request next
    public Integer getPage() {
        return nextBlock;
    }

    public void setPage(int page) {
        nextBlock = page;
    }

    // records per block
    public Integer getPageSize() {
        return recordsInBlock;
    }
}
