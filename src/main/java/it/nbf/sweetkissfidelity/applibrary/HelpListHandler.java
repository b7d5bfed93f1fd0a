/*
 * Turns a help-list XML reply into HelpItem entries. initState resets the block counter and
 * creates the empty list; parseData, which adds to that list and so needs initState to have run
 * first, reads the paging counters and walks the first AD_ArrayOf_helplist element. getHelpItems
 * hands back the same list that parseData filled.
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
 * Parses a help list reply into HelpItem objects and calls cacheImageWithDefault for each item's
 * image.
 */
public class HelpListHandler extends BaseResponse {

    private List<HelpItem> helpItems;
    private Integer currentBlock;

    public HelpListHandler(Document xml, BaseActivity activity) {
        super(xml, activity);
    }

    @Override
    public void initState(Activity activity) {
        currentBlock = 0;

        helpItems = new LinkedList<HelpItem>();
    }

    @Override
    protected void parseData(XmlReader responseParser, Element node) {
        // Each counter goes through Integer.parseInt, so a missing or non-numeric value throws
        // NumberFormatException out of parseData before any item is read.
        Integer totRecord = Integer.parseInt(responseParser.getValue(node, "AD_numrecordtot"));
        Integer totBlock = Integer.parseInt(responseParser.getValue(node, "AD_numblocchitot"));
        currentBlock = Integer.parseInt(responseParser.getValue(node, "AD_numblocco"));
        Integer recordsPerBlock = Integer.parseInt(responseParser.getValue(node, "AD_numrecordblocco"));

        Integer nextBlock = currentBlock + 1;

        NodeList list = node.getElementsByTagName("AD_ArrayOf_helplist");
        // A reply without the array element gives an empty list.
        if (list.getLength() > 0 && list.item(0).hasChildNodes()) {
            Node resultNode = list.item(0).getFirstChild();
            // Children are visited through sibling links; the node-type test skips text and
            // whitespace nodes between the entry elements.
            while (resultNode != null) {
                if (resultNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element fstElmnt = (Element) resultNode;
                    // Entries whose AD_codice is empty are skipped entirely: no item is added and
                    // no image is cached.
                    if (!responseParser.getValue(fstElmnt, "AD_codice").equals("")) {
                        HelpItem newItem = new HelpItem(
                                responseParser.getValue(fstElmnt, "AD_titolo"),
                                responseParser.getValue(fstElmnt, "AD_immagine"),
                                responseParser.getValue(fstElmnt, "AD_ambito")
                        );
                        // The activity caches the image under the part after the last '/'. For
                        // "img/help/a.png" both name arguments are "a.png"; a path with no '/'
                        // gives lastIndexOf -1, so substring(0) passes the whole string.
                        helpItems.add(newItem);
                        ((BaseActivity)activity).cacheImageWithDefault(
                                responseParser.getValue(fstElmnt, "AD_immagine"),
                                responseParser.getValue(fstElmnt, "AD_immagine").substring(responseParser.getValue(fstElmnt, "AD_immagine").lastIndexOf('/') + 1),
                                responseParser.getValue(fstElmnt, "AD_immagine").substring(responseParser.getValue(fstElmnt, "AD_immagine").lastIndexOf('/') + 1)
                        );
                    }
                }
                resultNode = resultNode.getNextSibling();
            }
        }
    }

    /**
     * Returns the field itself rather than a copy, so callers see and share the parsed list.
     */
    public List<HelpItem> getHelpItems() {
        return helpItems;
    }
}
