/*
 * Parses a point-of-sale list reply, which arrives in blocks, into PdvItem entries, or stores each
 * entry's fields in SharedPreferences when the hosting activity is PdvDetailActivity. initState
 * creates the preferences handle, the zeroed counters and the empty list that parseData relies on,
 * so it must run first. parseData also saves the reply's extra AD_PARAM values. The four-argument
 * constructor merges the parsed items into a list the caller already holds, and getNextBlock and
 * getRecordsPerBlock expose the paging state.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PdvListHandler extends BaseResponse {

    protected SharedPreferences prefs;

    /**
     * Total record count from the reply; the four-argument constructor compares it with the list
     * size to decide whether to add a placeholder row.
     */
    protected Integer totalRecords;
    protected Integer currentBlock;
    protected Integer recordsPerBlock;
    /**
     * Starts at 1 in initState and becomes the reply's block number plus one; setNextBlock lets a
     * caller override it.
     */
    protected Integer nextBlock;

    /**
     * Returns the live list; after the four-argument constructor this is the caller's own list.
     */
    public List<PdvItem> getPdvItems() {
        return pdvItems;
    }

    protected List<PdvItem> pdvItems;

    public PdvListHandler(Document xml, BaseActivity activity) {
        super(xml, activity);
    }

    /**
     * After super returns, this reads pdvItems and totalRecords, so the superclass constructor
     * must already have run initState and parseData. The new items are appended to the caller's
     * list, which then replaces the field.
     */
    public PdvListHandler(Document xml, BaseActivity activity, List<PdvItem> currentPdvItems, boolean showErrorMessageBox) {
        super(xml, activity, showErrorMessageBox);

        currentPdvItems.addAll(this.pdvItems);
        this.pdvItems = currentPdvItems;

        // With a non-empty merged list smaller than totalRecords, a placeholder row is added. For
        // example, 20 items against 45 total gets one, while 45 of 45 or an empty list does not.
        // The placeholder has 35 empty strings and ends with "N" where parsed entries have "S".
        if(currentPdvItems.size() > 0 && currentPdvItems.size() < totalRecords)
            this.pdvItems.add(new PdvItem(
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "N"));
    }


    @Override
    public void initState(Activity activity) {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        totalRecords = 0;
        currentBlock = 0;
        recordsPerBlock = 0;
        nextBlock = 1;

        pdvItems = new LinkedList<PdvItem>();
    }

    @Override
    protected void parseData(XmlReader responseParser, Element node) {
        // This editor is shared by the whole parse, and the detail branch commits it again for
        // each entry, so anything put earlier is also written then.
        SharedPreferences.Editor editor = prefs.edit();

        try {
            editor.putString("pref_extranumparam", responseParser.getValue(node, "AD_PARAM_num"));
            // With AD_PARAM_num "3", the values AD_PARAM_extra01 to 03 go to pref_extraparam01 to
            // 03. A non-numeric count throws in the loop test and skips this commit, and a failing
            // single value is skipped alone.
            for(int y = 0; y < Integer.parseInt(responseParser.getValue(node, "AD_PARAM_num")); y++) {
                try {
                    editor.putString("pref_extraparam" + String.format("%02d", y + 1), responseParser.getValue(node, "AD_PARAM_extra" + String.format("%02d", (y + 1))));
                } catch (Exception ex) {}
            }
            editor.commit();
        } catch(Exception ex){}

        // These parses are outside any try, so a missing or non-numeric counter throws out of
        // parseData.
        totalRecords = Integer.parseInt(responseParser.getValue(node, "AD_numrecordtot"));
        Integer totBlock = Integer.parseInt(responseParser.getValue(node, "AD_numblocchitot"));
        currentBlock = Integer.parseInt(responseParser.getValue(node, "AD_numblocco"));
        recordsPerBlock = Integer.parseInt(responseParser.getValue(node, "AD_numrecordblocco"));

        nextBlock = currentBlock + 1;

        NodeList list = node.getElementsByTagName("AD_ArrayOf_pdvlist");
        if (list.getLength() > 0 && list.item(0).hasChildNodes()) {
            Node resultNode = list.item(0).getFirstChild();
            while (resultNode != null) {
                if (resultNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element fstElmnt = (Element) resultNode;
                    // Entries with an empty AD_idpdv are ignored in both modes.
                    if (!responseParser.getValue(fstElmnt, "AD_idpdv").equals("")) {
                        // getLocalClassName is the class name relative to the app package, so an
                        // activity in a subpackage would appear as "sub.PdvDetailActivity" and
                        // would not match.
                        if(!activity.getLocalClassName().equals("PdvDetailActivity")) {
                            PdvItem newItem = new PdvItem(
                                    responseParser.getValue(fstElmnt, "AD_idpdv"),
                                    responseParser.getValue(fstElmnt, "AD_ragsoc"),
                                    responseParser.getValue(fstElmnt, "AD_indirizzo"),
                                    responseParser.getValue(fstElmnt, "AD_cap"),
                                    responseParser.getValue(fstElmnt, "AD_citta"),
                                    responseParser.getValue(fstElmnt, "AD_prov"),
                                    responseParser.getValue(fstElmnt, "AD_nazione"),
                                    responseParser.getValue(fstElmnt, "AD_tel"),
                                    responseParser.getValue(fstElmnt, "AD_fax"),
                                    responseParser.getValue(fstElmnt, "AD_email"),
                                    responseParser.getValue(fstElmnt, "AD_piva"),
                                    responseParser.getValue(fstElmnt, "AD_descragg"),
                                    responseParser.getValue(fstElmnt, "AD_lat"),
                                    responseParser.getValue(fstElmnt, "AD_lon"),
                                    responseParser.getValue(fstElmnt, "AD_url"),
                                    responseParser.getValue(fstElmnt, "AD_facebook"),
                                    responseParser.getValue(fstElmnt, "AD_twitter"),
                                    responseParser.getValue(fstElmnt, "AD_instagram"),
                                    responseParser.getValue(fstElmnt, "AD_youtube"),
                                    responseParser.getValue(fstElmnt, "AD_pinterest"),
                                    responseParser.getValue(fstElmnt, "AD_whatsapp"),
                                    responseParser.getValue(fstElmnt, "AD_pref"),
                                    responseParser.getValue(fstElmnt, "AD_immagine"),
                                    responseParser.getValue(fstElmnt, "AD_immagini"),
                                    responseParser.getValue(fstElmnt, "AD_galleria"),
                                    responseParser.getValue(fstElmnt, "AD_pc01"),
                                    responseParser.getValue(fstElmnt, "AD_idcard"),
                                    responseParser.getValue(fstElmnt, "AD_rigatesto01"),
                                    responseParser.getValue(fstElmnt, "AD_rigaparam01"),
                                    responseParser.getValue(fstElmnt, "AD_rigatesto02"),
                                    responseParser.getValue(fstElmnt, "AD_rigaparam02"),
                                    responseParser.getValue(fstElmnt, "AD_rigatesto03"),
                                    responseParser.getValue(fstElmnt, "AD_rigaparam03"),
                                    responseParser.getValue(fstElmnt, "AD_rigatesto04"),
                                    responseParser.getValue(fstElmnt, "AD_rigaparam04"),
                                    "S"
                            );
                            pdvItems.add(newItem);
                        } else {
                            // Every entry writes the same keys, so with several entries the last
                            // one wins. Phone and fax have '/' replaced by '-', so "02/123"
                            // becomes "02-123". commit() writes synchronously once for each entry.
                            editor.putString("IDPDV", responseParser.getValue(fstElmnt, "AD_idpdv"));
                            editor.putString("IDCARD", responseParser.getValue(fstElmnt, "AD_idcard"));
                            editor.putString("RAGSOC", responseParser.getValue(fstElmnt, "AD_ragsoc"));
                            editor.putString("INDIRIZZO", responseParser.getValue(fstElmnt, "AD_indirizzo"));
                            editor.putString("CAP", responseParser.getValue(fstElmnt, "AD_cap"));
                            editor.putString("CITTA", responseParser.getValue(fstElmnt, "AD_citta"));
                            editor.putString("PROV", responseParser.getValue(fstElmnt, "AD_prov"));
                            editor.putString("NAZIONE", responseParser.getValue(fstElmnt, "AD_nazione"));
                            editor.putString("TEL", responseParser.getValue(fstElmnt, "AD_tel").replace("/", "-"));
                            editor.putString("FAX", responseParser.getValue(fstElmnt, "AD_fax").replace("/", "-"));
                            editor.putString("EMAIL", responseParser.getValue(fstElmnt, "AD_email"));
                            editor.putString("PIVA", responseParser.getValue(fstElmnt, "AD_piva"));
                            editor.putString("DESCRAGG", responseParser.getValue(fstElmnt, "AD_descragg"));
                            editor.putString("RIGATESTO03", responseParser.getValue(fstElmnt, "AD_rigatesto03"));
                            editor.putString("LAT", responseParser.getValue(fstElmnt, "AD_lat"));
                            editor.putString("LON", responseParser.getValue(fstElmnt, "AD_lon"));
                            editor.putString("URL", responseParser.getValue(fstElmnt, "AD_url"));
                            editor.putString("FACEBOOK", responseParser.getValue(fstElmnt, "AD_facebook"));
                            editor.putString("TWITTER", responseParser.getValue(fstElmnt, "AD_twitter"));
                            editor.putString("INSTAGRAM", responseParser.getValue(fstElmnt, "AD_instagram"));
                            editor.putString("YOUTUBE", responseParser.getValue(fstElmnt, "AD_youtube"));
                            editor.putString("PINTEREST", responseParser.getValue(fstElmnt, "AD_pinterest"));
                            editor.putString("WHATSAPP", responseParser.getValue(fstElmnt, "AD_whatsapp"));
                            editor.putString("PREF", responseParser.getValue(fstElmnt, "AD_pref"));
                            editor.putString("IMMAGINE", responseParser.getValue(fstElmnt, "AD_immagine"));
                            editor.putString("IMMAGINI", responseParser.getValue(fstElmnt, "AD_immagini"));
                            editor.putString("GALLERIA", responseParser.getValue(fstElmnt, "AD_galleria"));
                            editor.putString("PC01", responseParser.getValue(fstElmnt, "AD_pc01"));
                            editor.putString("PREVACT", "N");
                            editor.commit();
                        }
                    }
                }
                resultNode = resultNode.getNextSibling();
            }
        }
    }

    /**
     * Records per block, as parsed from the reply; it stays 0 until parseData runs.
     */
    public Integer getRecordsPerBlock() {
        return recordsPerBlock;
    }

    public Integer getNextBlock() {
        return nextBlock;
    }

    /**
     * Lets the caller set the block to request next in place of the value derived from the reply.
     */
    public void setNextBlock(Integer nextBlock) {
        this.nextBlock = nextBlock;
    }
}
