/*
 * Builds a flat order list from an XML reply and later totals what the user picked. parseData
 * walks the first AD_ArrayOf_orderitemlist element and fills items, using lastSectionCode to
 * insert a header row before each new section. The totals and the pipe-joined code and quantity
 * strings read the quantities later set on those same OrderItem objects. Header rows have quantity
 * 0 and an empty price, so they add nothing to any total and are left out of both strings.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.math.BigInteger;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderListParser extends BaseResponse {

    private Integer blockNumber;
    private List<OrderItem> items;
    /**
     * Section code of the last product row added. initState resets it to empty, so the first row
     * with a section code gets a header, provided it also has a title.
     */
    private String lastSectionCode;

    public OrderListParser(Document document, Activity activity) {
        super(document, activity);
    }

    @Override
    public void initState(Activity activity) {
        blockNumber = 0;
        lastSectionCode = "";
        items = new LinkedList<>();
    }

    @Override
    protected void parseData(XmlReader reader, Element dataElement) {
        Integer.parseInt( reader.getValue(dataElement, "AD_numrecordtot"));
        Integer.parseInt( reader.getValue(dataElement, "AD_numblocchitot"));
        blockNumber = Integer.parseInt( reader.getValue(dataElement, "AD_numblocco"));
        Integer.parseInt( reader.getValue(dataElement, "AD_numrecordblocco"));
        NodeList listChild = dataElement.getElementsByTagName("AD_ArrayOf_orderitemlist");
        // A reply without the array element gives an empty list.
        if(listChild.getLength() > 0 && listChild.item(0).hasChildNodes()) {
            Node item = listChild.item(0).getFirstChild();
            while(item != null) {
                if(item.getNodeType() == Node.ELEMENT_NODE) {
                    Element child = (Element) item;
                    // Example: rows in sections A, A, B give header A, product, product, header B,
                    // product. lastSectionCode is updated on every product row, even one with an
                    // empty section code, so A, then a blank section, then A again produces a
                    // second A header.
                    if( !reader.getValue(child, "AD_codice").equals("")) {
                        // section header row when a new section starts
                        if( !reader.getValue(child, "AD_sezcodice").equals("") && !reader.getValue(child, "AD_seztitolo").equals("") && !lastSectionCode.equals(reader.getValue(child, "AD_sezcodice")))
                        {   OrderItem itemTitle = new OrderItem( reader.getValue(child, "AD_sezcodice"), reader.getValue(child, "AD_seztitolo"));
                            items.add(itemTitle);
                        }
                        OrderItem orderItem = new OrderItem( reader.getValue(child, "AD_sezcodice"), reader.getValue(child, "AD_seztitolo"),
                                                             reader.getValue(child, "AD_codice"), reader.getValue(child, "AD_rigatesto01"), reader.getValue(child, "AD_rigaparam01"),
                                                             reader.getValue(child, "AD_rigatesto02"), reader.getValue(child, "AD_rigaparam02"), reader.getValue(child, "AD_prezzo"),
                                                             "S");
                        items.add(orderItem);
                        lastSectionCode = reader.getValue(child, "AD_sezcodice");
                    }
                }
                item = item.getNextSibling();
            }
        }
    }

    public List<OrderItem> getItems() {
        return items;
    }
    /**
     * Counts units across all rows; header rows add 0.
     */
    public int getTotalQuantity() {
        int quantity = 0;
        for(OrderItem orderItem : items)
            quantity += orderItem.getQuantity();
        return quantity;
    }
    /**
     * Sums price times quantity as BigInteger, so a price that is not a plain integer string
     * throws here. Example: a price of 150 with quantity 2 plus a price of 200 with quantity 1
     * gives 500, which AppUtility.formatBigCents then formats.
     */
    public String getTotalPrice() {
        BigInteger total = BigInteger.valueOf(0);
        for(OrderItem item : items ) {
            total = total.add( item.getPriceValue().multiply(BigInteger.valueOf( item.getQuantity() )));
        }
        return AppUtility.formatBigCents(total);
    }
    /**
     * Joins, in list order, the codes of rows with a quantity above 0, as in "A12|B7", dropping
     * the trailing pipe. If no rows are picked, the result is an empty string.
     */
    public String getCodes() {
        String codes = "";
        for(OrderItem orderItem : items ) {
            if( orderItem.getQuantity() > 0 )
                codes += orderItem.getCode() + "|";
        }
        return ( !codes.equals("") ) ? codes.substring(0, codes.length() - 1) : codes;
    }
    /**
     * Uses the same order and filter as getCodes, so position n here is the quantity for code n
     * there, as in "2|1".
     */
    public String getQuantities() {
        String quantities = "";
        for( OrderItem orderItem : items ) {
            if( orderItem.getQuantity() > 0 )
                quantities += orderItem.getQuantity() + "|";
        }
        return ( !quantities.equals("") ) ? quantities.substring(0, quantities.length() - 1) : quantities;
    }

}
