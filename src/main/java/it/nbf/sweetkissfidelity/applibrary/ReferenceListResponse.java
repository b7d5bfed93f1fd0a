/*
 * Parses one block of a reference list into ReferenceItem entries and appends them to the blocks
 * fetched earlier. initState sets defaults, and parseData adds each reference flagged "S". The
 * constructor then moves them into the caller's list and may add an empty "N" entry at the end.
 * getNextBlock gives the block to request next.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReferenceListResponse extends BaseResponse {
    private Integer totalRecords;
    private Integer blockNumber;
    private Integer recordsInBlock;
    private Integer nextBlock;
    private List<ReferenceItem> references;


    /**
     * The caller's previousReferences is mutated and becomes this response's list. The new block is
     * appended after the earlier blocks, in order.
     */
    public ReferenceListResponse(Document doc, BaseActivity activity, List<ReferenceItem> previousReferences) {
        // references and totalRecords must already be set when super() returns, because they are
        // read next.
        super(doc, activity);

        // previousReferences must be non-null and modifiable, or addAll throws.
        previousReferences.addAll(references);
        references = previousReferences;
        // Trailing placeholder entry while more records remain
        if (references.size() > 0 && references.size() < totalRecords) {
            // Example: with totalRecords 12 and 10 entries so far, the placeholder is added; at 12
            // it is not.
            references.add(new ReferenceItem("", "", "", "", "", "N"));
        }
    }

    @Override
    public void initState(Activity activity) {
        totalRecords = blockNumber = recordsInBlock = 0;
        nextBlock = 1;

        references = new LinkedList<ReferenceItem>();
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element element) {
        totalRecords = Integer.parseInt(xmlReader.getChildText(element, "AD_numrecordtot"));
        // The block total is parsed and dropped, so a non-numeric value still throws
        // NumberFormatException. Example: block 2 gives nextBlock 3.
        Integer.parseInt(xmlReader.getChildText(element, "AD_numblocchitot"));
        blockNumber = Integer.parseInt(xmlReader.getChildText(element, "AD_numblocco"));
        recordsInBlock = Integer.parseInt(xmlReader.getChildText(element, "AD_numrecordblocco"));
        nextBlock = blockNumber + 1;

        // Only the first AD_ArrayOf_referenzelist element is walked. Non-element nodes and items
        // with an empty AD_idcard are skipped.
        NodeList arrRefer = element.getElementsByTagName("AD_ArrayOf_referenzelist");
        if (arrRefer.getLength() > 0 && arrRefer.item(0).hasChildNodes()) {
            Node p = arrRefer.item(0).getFirstChild();
            while (p != null) {
                if (p.getNodeType() == Node.ELEMENT_NODE) {
                    Element refer = (Element) p;
                    if (!xmlReader.getChildText(refer, "AD_idcard").equals("")) {
                        references.add(new ReferenceItem(
                                xmlReader.getChildText(refer, "AD_idcard"),
                                xmlReader.getChildText(refer, "AD_clientedescr"),
                                xmlReader.getChildText(refer, "AD_cell"),
                                xmlReader.getChildText(refer, "AD_email"),
                                xmlReader.getChildText(refer, "AD_foglia"),
                                "S"
                        ));
                    }
                }
                p = p.getNextSibling();
            }
        }
    }

    /**
     * This is the caller's previousReferences object, now holding every block.
     */
    public List<ReferenceItem> getReferences() {
        return references;
    }

    public Integer getRecordsInBlock() {
        return recordsInBlock;
    }

    public Integer getNextBlock() {
        return nextBlock;
    }
}
