/*
 * Flattens a block of sectioned rows into a single list of SectionItem, adding a header row before
 * a row whose section differs from the previous row's. The block counters are read first. Then
 * each element child of the first element named by getItemTagName becomes a normal row, possibly
 * preceded by a header. Subclasses supply only the tag name.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class SectionResponse extends BaseResponse implements ItemList {
	private List<SectionItem> sections;
	private Integer blockNumber;
	private String lastSectionCode;

	public SectionResponse(Document xmlResponse, Activity activity) {
		super(xmlResponse, activity);
	}

	@Override
	public void initState(Activity activity) {
		this.blockNumber = 0;
		// Resetting lastSectionCode ensures the first sectioned row in a block always gets a
		// header.
		this.lastSectionCode = "";
		sections = new LinkedList<SectionItem>();
	}

	@Override
	public ItemList.ListItem get(int position) {
		return sections.get(position);
	}

	@Override
	protected void parseData(XmlReader xmlRead, Element appDataElm) {
		// block counters are parsed but only the block number is kept
		Integer.parseInt(xmlRead.getChildText(appDataElm, "AD_numrecordtot"));
		Integer.parseInt(xmlRead.getChildText(appDataElm, "AD_numblocchitot"));
		this.blockNumber = Integer.parseInt(xmlRead.getChildText(appDataElm, "AD_numblocco"));
		Integer.parseInt(xmlRead.getChildText(appDataElm, "AD_numrecordblocco"));

		NodeList messageElms = appDataElm.getElementsByTagName(getItemTagName());
		// Only the direct children of the first matching element are read. If it is missing or
		// empty, the list stays empty.
		if (messageElms.getLength() > 0 && messageElms.item(0).hasChildNodes()) {
			Node obj = messageElms.item(0).getFirstChild();
			// parse elementi array

			while (obj != null) {
				// Unlike the shipping list, any element child counts as a row, whatever its tag
				// name.
				if (obj.getNodeType() == Node.ELEMENT_NODE) {
					Element messageElementElms = (Element) obj;

					// Rows with an empty AD_codice are skipped entirely and do not update
					// lastSectionCode.
					if (!xmlRead.getChildText(messageElementElms, "AD_codice").equals("")) {	
						// A header is added only when the section code and title are both
						// non-empty and the code differs from the previous accepted row's. For
						// example, codes A, A, B give header A, row, row, header B, row. Codes A,
						// B, A give a third header for A, because only the previous row is
						// compared.
						if (!xmlRead.getChildText(messageElementElms, "AD_sezcodice").equals("") && !xmlRead.getChildText(messageElementElms, "AD_seztitolo").equals("") && !lastSectionCode.equals(xmlRead.getChildText(messageElementElms, "AD_sezcodice"))) {
							// messaggio di sezione
							SectionItem sectionItem = new SectionItem(xmlRead.getChildText(messageElementElms, "AD_sezcodice"),
									xmlRead.getChildText(messageElementElms, "AD_seztitolo"),
									"",
									"",
									"",
									"S");
							sections.add(sectionItem);
						}

						// messaggio
						SectionItem sectionItem = new SectionItem(xmlRead.getChildText(messageElementElms, "AD_sezcodice"),
								xmlRead.getChildText(messageElementElms, "AD_seztitolo"),
								xmlRead.getChildText(messageElementElms, "AD_codice"),
								xmlRead.getChildText(messageElementElms, "AD_rigatesto01"), 
								xmlRead.getChildText(messageElementElms, "AD_rigaparam01"),
								"N");
						sections.add(sectionItem);

						// Taking the code even when it is empty means a row without a section
						// makes the next sectioned row start a new header.
						lastSectionCode = xmlRead.getChildText(messageElementElms, "AD_sezcodice");
					}
				}
				obj = obj.getNextSibling();
			}
		}
	}

	/**
	 * Names the container element that holds the rows.
	 */
	protected abstract String getItemTagName();

	public List<SectionItem> getSections() {
		// Returns the list field directly, so changes to it show up in get and size. It is null
		// when ApplicationData was absent, because initState never ran.
		return sections;
	}

	@Override
	public int size() {
		return sections.size();
	}
}
