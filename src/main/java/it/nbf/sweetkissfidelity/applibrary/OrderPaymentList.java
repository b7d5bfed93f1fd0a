/*
 * Parses one block of a paged order-payment reply into a list of OrderShippingItem entries and
 * exposes it through the ItemList methods get and size. initState prepares an empty list and a
 * block number of zero. parseData then fills the list from the reply's item elements, and get and
 * size read it.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OrderPaymentList extends BaseResponse implements ItemList 
{
	/**
	 * Zero until parseData reads AD_numblocco from the reply.
	 */
	private Integer blockNumber;
	private List<OrderShippingItem> items;
	
	public OrderPaymentList(Document xmlDoc, Activity callingActivity) 
	{
		super(xmlDoc, callingActivity);
	}

	@Override
	public void initState(Activity callingActivity)
	{
		this.blockNumber = 0;
		// The list must exist before parseData runs, since parseData only adds to it.
		this.items = new LinkedList<>();
	}
	
	@Override
	protected void parseData(XmlReader xml, Element documentElement)
	{
		// Each counter must be an integer in the reply; a non-numeric value makes parseInt throw
		// NumberFormatException out of parseData.
		int recordTotali = Integer.parseInt(xml.getValue(documentElement, "AD_numrecordtot"));
		int blocchiTotali = Integer.parseInt(xml.getValue(documentElement, "AD_numblocchitot"));

		this.blockNumber = Integer.parseInt(xml.getValue(documentElement, "AD_numblocco"));
		int numeroRecord = Integer.parseInt(xml.getValue(documentElement, "AD_numrecordblocco"));

		int inizioBlocco = blocchiTotali * this.blockNumber;
		int fineBlocco = inizioBlocco + numeroRecord;

		// PRELEVA LISTA PRODOTTI
		NodeList nodes = documentElement.getElementsByTagName("AD_ArrayOf_orderpaymentlist");
		Element element;
		Node products;

		// A reply without the array element gives an empty list.
		if (nodes.getLength() > 0 && nodes.item(0).hasChildNodes())
		{			
			// getElementsByTagName searches all descendants in document order, and only the direct
			// children of that first match are visited.
			products = nodes.item(0).getFirstChild();
			while (products != null)
			{
				// PER FUNZIONARE PRENDE SOLO GLI ITEM (saltando i commenti)
				if (products.getNodeType() == Node.ELEMENT_NODE && products.getNodeName().equals("AD_item"))
				{
					element = (Element) products;
					// Each item takes, in order, the code and two text-and-parameter pairs from
					// its child tags.
					OrderShippingItem item = new OrderShippingItem(xml.getValue(element, "AD_codice"), xml.getValue(element, "AD_rigatesto01"), xml.getValue(element, "AD_rigaparam01"), xml.getValue(element, "AD_rigatesto02"), xml.getValue(element, "AD_rigaparam02"));
					this.items.add(item);
				}
				products = products.getNextSibling();
			}
		}
	}
	
	@Override
	public OrderShippingItem get(int i)
	{
        // LinkedList.get walks from the nearer end, so indexed access grows slower as the list
        // grows. An index outside 0..size()-1 throws IndexOutOfBoundsException.
        return items.get(i);
	}

	@Override
	public int size()
	{
        return items.size();
	}
}
