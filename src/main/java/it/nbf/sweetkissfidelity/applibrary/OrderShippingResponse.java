/*
 * Parses one block of a paged shipping list. It reads the block counters, then turns each AD_item
 * child of the first AD_ArrayOf_ordershippinglist element into an OrderShippingItem. The rows are
 * exposed in document order through get and size.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderShippingResponse extends BaseResponse implements ItemList {
	private List<OrderShippingItem> items;
	private Integer blockNumber;

	public OrderShippingResponse(Document xmlResponse, Activity activity) {
		super(xmlResponse, activity);
	}

	@Override
	public void initState(Activity activity) {
		// Creates the list before AD_stato is checked, so an error reply gives size 0 instead of a
		// null list.
		this.blockNumber = 0;
		items = new LinkedList<OrderShippingItem>();
	}

	@Override
	protected void parseData(XmlReader xmlRead, Element appDataElm) {
		// block counters are parsed but only the block number is kept
		Integer.parseInt(xmlRead.getChildText(appDataElm, "AD_numrecordtot"));
		// All four counters must be integer text; otherwise parseInt throws a
		// NumberFormatException out of the BaseResponse constructor. Only AD_numblocco is kept.
		Integer.parseInt(xmlRead.getChildText(appDataElm, "AD_numblocchitot"));
		this.blockNumber = Integer.parseInt(xmlRead.getChildText(appDataElm, "AD_numblocco"));
		Integer.parseInt(xmlRead.getChildText(appDataElm, "AD_numrecordblocco"));
		NodeList MessageElms;
		Element MessageElementElms;

		MessageElms = appDataElm.getElementsByTagName("AD_ArrayOf_ordershippinglist");
		// Only the first matching array element is read. If it is missing or has no children, the
		// list stays empty.
		if (MessageElms.getLength() > 0 && MessageElms.item(0).hasChildNodes()) {
			Node obj = MessageElms.item(0).getFirstChild();
			// parse elementi array

			while (obj != null) {
				// Only direct children are visited. Whitespace text nodes, comments and elements
				// with other names are skipped.
				if (obj.getNodeType() == Node.ELEMENT_NODE
						&& obj.getNodeName().equals("AD_item")) {
					MessageElementElms = (Element) obj;

					OrderShippingItem messageItem = new OrderShippingItem(
							xmlRead.getChildText(MessageElementElms, "AD_codice"),
							xmlRead.getChildText(MessageElementElms, "AD_rigatesto01"),
							xmlRead.getChildText(MessageElementElms, "AD_rigaparam01"),
							xmlRead.getChildText(MessageElementElms, "AD_rigatesto02"),
							xmlRead.getChildText(MessageElementElms, "AD_rigaparam02"));
					items.add(messageItem);

				}
				obj = obj.getNextSibling();
			}
		}
	}

	@Override
	public OrderShippingItem get(int position) {
		// Walks the linked list and throws IndexOutOfBoundsException for a position outside 0 to
		// size()-1.
		return items.get(position);
	}

	@Override
	public int size() {
		return items.size();
	}
}
