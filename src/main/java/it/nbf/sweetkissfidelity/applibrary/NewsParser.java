/*
 * Reads one block of a paged news list from an XML document. parseData stores the paging counters
 * and builds one "S" NewsItem for each listed entry that has a code or a title. It also saves each
 * entry's image through the activity. After super(...) returns, the constructor appends this
 * parser's items to the caller's list, adopts that list as its own and adds an "N" row when
 * records remain. nextBlock is one past the parsed block.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NewsParser extends BaseResponse {

    private List<NewsItem> newsList;
    private Integer totalRecords, currentBlock, recordsPerBlock, nextBlock;

    public NewsParser(Document doc, BaseActivity activity, List<NewsItem> newsList) {

        super(doc, activity);
        // this.newsList and totalRecords must be non-null once super(...) returns, or addAll and
        // the size check throw. The fields have no initializers, so values set while the super
        // constructor runs are kept.
        newsList.addAll(this.newsList);
        this.newsList = newsList;
        if (newsList.size() > 0 && newsList.size() < totalRecords) {
            // Example: 5 earlier items plus 5 new ones with 12 total records gives 10 < 12, so an
            // "N" row with empty fields makes the list 11 rows long.
            newsList.add(new NewsItem("", "", "", "",
                    "", "", "N"));
        }
    }

    @Override
    public void initState(Activity activity) {
        totalRecords = 0;
        currentBlock = 0;
        recordsPerBlock = 0;

        nextBlock = 1;

        newsList = new LinkedList<>();
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element item) {
        totalRecords = Integer.parseInt(xmlReader.getValue(item, "AD_numrecordtot"));
        Integer.parseInt(xmlReader.getValue(item, "AD_numblocchitot"));
        currentBlock = Integer.parseInt(xmlReader.getValue(item, "AD_numblocco"));
        recordsPerBlock = Integer.parseInt(xmlReader.getValue(item, "AD_numrecordblocco"));

        nextBlock = currentBlock + 1;

        NodeList nl_newslist = item.getElementsByTagName("AD_ArrayOf_newslist");
        if (nl_newslist.getLength() > 0) {
            if (nl_newslist.item(0).hasChildNodes()) {
                for (Node n = nl_newslist.item(0).getFirstChild();
                     n != null;
                     n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        Element newsitem = (Element) n;

                        // Entries with both code and title empty are dropped. AD_tipo,
                        // AD_descrizione and AD_url are taken as given.
                        if (!xmlReader.getValue(newsitem, "AD_codice").equals("")
                                || !xmlReader.getValue(newsitem, "AD_titolo").equals("")) {
                            newsList.add(new NewsItem(xmlReader.getValue(newsitem, "AD_tipo"),
                                    xmlReader.getValue(newsitem, "AD_codice"), xmlReader.getValue(newsitem, "AD_titolo"), xmlReader.getValue(newsitem, "AD_descrizione"),
                                    xmlReader.getValue(newsitem, "AD_immagine"), xmlReader.getValue(newsitem, "AD_url"), "S"));
                            // Only items with an image are saved, under the key "pref_news" plus
                            // the code, through the inherited activity cast to BaseActivity.
                            if (!xmlReader.getValue(newsitem, "AD_immagine").equals("")) {
                                ((BaseActivity) activity).savePreferenceWithUrl(xmlReader.getValue(newsitem, "AD_immagine"),
                                        "pref_news" + xmlReader.getValue(newsitem, "AD_codice"),
                                        "pref_news" + xmlReader.getValue(newsitem, "AD_codice"),
                                        xmlReader.getValue(newsitem, "AD_codice"));
                            }
                        }
                    }
                }
            }
        }

    }

    public List<NewsItem> getNewsList() {
        return newsList;
    }

    public Integer getRecordsPerBlock() {
        return recordsPerBlock;
    }

    public Integer getNextBlock() {
        return nextBlock;
    }

    public void setNextBlock(Integer i) {
        nextBlock = i;
    }

}
