/*
 * Parses one block of a card's movement list into MovementItem entries and joins it to the blocks
 * fetched earlier. It keeps the counters used to request the next block. initState sets defaults,
 * and parseData adds each movement of the reply, flagged "S". The constructor then appends those
 * entries to the caller's list and may add an empty entry flagged "N" at the end. getNextBlock
 * gives the block to request next, and setNextBlock lets the caller replace it.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MovementListResponse extends BaseResponse {
    /**
     * These fields have no initializers. The constructor reads movements and totalRecords right
     * after super() returns, and in Java a field initializer would run at that point and replace
     * whatever had been set during super().
     */
    private Integer totalRecords;
    private Integer blockNumber;
    private Integer recordsInBlock;
    private Integer nextBlock;
    private List<MovementItem> movements;


    /**
     * previousMovements is mutated in place and becomes the movement list. The new block goes after
     * the earlier entries.
     */
    public MovementListResponse(Document doc, Activity activity, List<MovementItem> previousMovements) {
        super(doc, activity);

        // previousMovements must be non-null and modifiable. A null list throws
        // NullPointerException, and an unmodifiable one throws UnsupportedOperationException.
        previousMovements.addAll(movements);
        movements = previousMovements;
        // Trailing placeholder entry while more records remain
        if (movements.size() > 0 && movements.size() < totalRecords) {
            // Example: with totalRecords 25 and 20 entries so far, this entry is added; at 25
            // entries it is not. Apart from the package name, every value is empty.
            movements.add(new MovementItem(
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
                    activity.getPackageName(),
                    "N"
            ));
        }
    }

    @Override
    public void initState(Activity activity) {
        // Before any block is parsed there are no records, and block 1 is the next one to request.
        totalRecords = blockNumber = recordsInBlock = 0;
        nextBlock = 1;

        movements = new LinkedList<MovementItem>();
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element element) {
        // A missing or non-numeric counter throws NumberFormatException. The block total is parsed
        // and its value dropped, so it must still be numeric. Example: block 2 gives nextBlock 3.
        totalRecords = Integer.parseInt(xmlReader.getChildText(element, "AD_numrecordtot"));
        Integer.parseInt(xmlReader.getChildText(element, "AD_numblocchitot"));
        blockNumber = Integer.parseInt(xmlReader.getChildText(element, "AD_numblocco"));
        recordsInBlock = Integer.parseInt(xmlReader.getChildText(element, "AD_numrecordblocco"));
        nextBlock = blockNumber + 1;

        // Only the first AD_ArrayOf_movlist element is walked. Non-element nodes and items with an
        // empty AD_idmov are skipped.
        NodeList arrMov = element.getElementsByTagName("AD_ArrayOf_movlist");
        if (arrMov.getLength() > 0 && arrMov.item(0).hasChildNodes()) {
            Node p = arrMov.item(0).getFirstChild();
            while (p != null) {
                if (p.getNodeType() == Node.ELEMENT_NODE) {
                    Element mov = (Element) p;
                    if (!xmlReader.getChildText(mov, "AD_idmov").equals("")) {
                        // Values are passed by position in the same order as the trailing
                        // placeholder, so adding a field means changing both calls.
                        movements.add(new MovementItem(
                                xmlReader.getChildText(mov, "AD_idmov"),
                                xmlReader.getChildText(mov, "AD_dataora"),
                                xmlReader.getChildText(mov, "AD_idcausale"),
                                xmlReader.getChildText(mov, "AD_causaledescr"),
                                xmlReader.getChildText(mov, "AD_tipooperazione"),
                                xmlReader.getChildText(mov, "AD_importo"),
                                xmlReader.getChildText(mov, "AD_importodigit"),
                                xmlReader.getChildText(mov, "AD_dareavere"),
                                xmlReader.getChildText(mov, "AD_idpdv"),
                                xmlReader.getChildText(mov, "AD_ragsoc"),
                                xmlReader.getChildText(mov, "AD_idcard"),
                                xmlReader.getChildText(mov, "AD_clientedescr"),
                                xmlReader.getChildText(mov, "AD_condividifb"),
                                xmlReader.getChildText(mov, "AD_condividifbpremio"),
                                xmlReader.getChildText(mov, "AD_condividifbtesto"),
                                xmlReader.getChildText(mov, "AD_condividifburl"),
                                xmlReader.getChildText(mov, "AD_condividifbimmagine"),
                                xmlReader.getChildText(mov, "AD_condividitw"),
                                xmlReader.getChildText(mov, "AD_condividitwpremio"),
                                xmlReader.getChildText(mov, "AD_condividitwtesto"),
                                xmlReader.getChildText(mov, "AD_condividitwurl"),
                                xmlReader.getChildText(mov, "AD_twimmagine"),
                                xmlReader.getChildText(mov, "AD_rigatesto01"),
                                xmlReader.getChildText(mov, "AD_rigaparam01"),
                                xmlReader.getChildText(mov, "AD_rigatesto02"),
                                xmlReader.getChildText(mov, "AD_rigaparam02"),
                                xmlReader.getChildText(mov, "AD_rigatesto03"),
                                xmlReader.getChildText(mov, "AD_rigaparam03"),
                                xmlReader.getChildText(mov, "AD_rigatesto04"),
                                xmlReader.getChildText(mov, "AD_rigaparam04"),
                                xmlReader.getChildText(mov, "AD_rigatesto05"),
                                xmlReader.getChildText(mov, "AD_rigaparam05"),
                                activity.getPackageName(),
                                "S"
                        ));
                    }
                }
                p = p.getNextSibling();
            }
        }
    }

    /**
     * This is the same list object the caller passed as previousMovements, so changes through
     * either reference affect both.
     */
    public List<MovementItem> getMovements() {
        return movements;
    }

    public Integer getRecordsInBlock() {
        return recordsInBlock;
    }

    public Integer getNextBlock() {
        return nextBlock;
    }

    /**
     * Replaces the value that parseData set to blockNumber + 1.
     */
    public void setNextBlock(Integer nextBlock) {
        this.nextBlock = nextBlock;
    }
}
