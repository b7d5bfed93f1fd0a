/*
 * Turns a paged XML reply into a flat list of ClientEntry rows and serves them through
 * ClientCollection's get and size. parseData reads four paging counters, derives nextBlock, then
 * walks the children of the first AD_ArrayOf_contactformlist element. lastSectionCode carries over
 * from one child to the next, so a header row is inserted in front of each new section. All state
 * can be written to a Parcel and rebuilt from it in one fixed order, and initState gives zero
 * counters, nextBlock 1 and an empty list.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ContactFormList extends BaseResponse implements ClientCollection {

	private Integer totalRecords;
	private Integer totalBlocks;
	private Integer blockIndex;
	private Integer recordsPerBlock;
	/**
	 * Not read from the reply: parseData derives it from blockIndex.
	 */
	private Integer nextBlock;
	
	/**
	 * Section code of the last item row added; parseData compares the next child against it to
	 * decide on a header row.
	 */
	private String lastSectionCode;
	
	private List<ClientEntry> entries;

	/**
	 * Lets Android rebuild the list from a Parcel through the protected Parcel constructor.
	 */
	public static final Parcelable.Creator<ContactFormList> CREATOR =
			new Parcelable.Creator<ContactFormList>() {
		@Override
		public ContactFormList createFromParcel(Parcel in) {
			return new ContactFormList(in);
		}

		@Override
		public ContactFormList[] newArray(int size) {
			return new ContactFormList[size];
		}
	};
	
	@Override
	public void initState(Activity activity) {
		totalRecords = 0;
		totalBlocks = 0;
		blockIndex = 0;
		recordsPerBlock = 0;
		nextBlock = 1;
		
		lastSectionCode = "";
		entries = new LinkedList<ClientEntry>();
	}
	
	/**
	 * Reads values in exactly the order writeToParcel writes them, after the superclass state;
	 * changing one side alone shifts every later read. After this, entries is an ArrayList rather
	 * than the LinkedList made by initState.
	 */
	protected ContactFormList(Parcel in) {
		super(in);
		
		totalRecords = (Integer) in.readValue(Integer.class.getClassLoader());
		totalBlocks = (Integer) in.readValue(Integer.class.getClassLoader());
		blockIndex = (Integer) in.readValue(Integer.class.getClassLoader());
		recordsPerBlock = (Integer) in.readValue(Integer.class.getClassLoader());
		nextBlock = (Integer) in.readValue(Integer.class.getClassLoader());
		lastSectionCode = in.readString();
		
		entries = new ArrayList<ClientEntry>();
		in.readList(entries, ClientEntry.class.getClassLoader());
	}

	public ContactFormList(Document doc, Activity activity) {
		super(doc, activity);
	}

	@Override
	protected void parseData(XmlReader xmlReader, Element destination) {
		
		// A non-numeric count makes Integer.parseInt throw NumberFormatException before any entry
		// is read.
		totalRecords = Integer.parseInt(xmlReader.getValue(destination, "AD_numrecordtot"));
		totalBlocks = Integer.parseInt(xmlReader.getValue(destination, "AD_numblocchitot"));
		blockIndex = Integer.parseInt(xmlReader.getValue(destination, "AD_numblocco"));
		recordsPerBlock = Integer.parseInt(xmlReader.getValue(destination, "AD_numrecordblocco"));
		// Example: a reply for block 2 gives nextBlock 3.
		nextBlock = blockIndex + 1;
		
		ClientEntry entry;

		// getElementsByTagName searches all descendants of destination, not only its direct
		// children.
		NodeList entryList = destination.getElementsByTagName("AD_ArrayOf_contactformlist"); 
		// Only the first matching array element is read; without the tag the list stays empty.
		if (entryList.getLength() > 0 && entryList.item(0).hasChildNodes()) {
			// Only direct children of the array element are visited; text nodes are skipped by the
			// type check, and nested elements are never reached.
			Node n = entryList.item(0).getFirstChild();
			while (n != null) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					// Children with an empty AD_codice add no row at all.
					if (!xmlReader.getValue(e, "AD_codice").equals("")) {
						if (!xmlReader.getValue(e, "AD_sezcodice").equals("") && 
								!xmlReader.getValue(e, "AD_seztitolo").equals("")) {
							// a new section starts: add its header row first
							if (!lastSectionCode.equals(xmlReader.getValue(e, "AD_sezcodice"))) {
								// Header row: only section code and title are filled, every other
								// field is empty, and the last argument is "S".
								entry = new ClientEntry(
										xmlReader.getValue(e, "AD_sezcodice"),
										xmlReader.getValue(e, "AD_seztitolo"),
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
										"S");
								entries.add(entry);
							}
						}
						// Each child with a code gives exactly one item row, with "N" as the last
						// argument.
						entry = new ClientEntry(
								xmlReader.getValue(e, "AD_sezcodice"),
								xmlReader.getValue(e, "AD_seztitolo"),
								xmlReader.getValue(e, "AD_codice"),
								xmlReader.getValue(e, "AD_titolo"),
								xmlReader.getValue(e, "AD_valore"),
								xmlReader.getValue(e, "AD_param01"),
								xmlReader.getValue(e, "AD_param02"),
								xmlReader.getValue(e, "AD_param03"),
								xmlReader.getValue(e, "AD_param04"),
								xmlReader.getValue(e, "AD_param05"),
								xmlReader.getValue(e, "AD_param06"),
								xmlReader.getValue(e, "AD_param07"),
								xmlReader.getValue(e, "AD_param08"),
								xmlReader.getValue(e, "AD_param09"),
								xmlReader.getValue(e, "AD_param10"),
								"N");
						entries.add(entry);
						// This is set even when the section code is empty. Sections A, A, none, A
						// give header A, item, item, item, header A, item, because the empty code
						// resets the comparison. A section with an empty title gets no header but
						// still sets this field.
						lastSectionCode = xmlReader.getValue(e, "AD_sezcodice");
					}
				}
				n = n.getNextSibling();
			}
		}
	}

	/**
	 * 0 means the parcel carries no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Positions count header rows too. On the LinkedList made by initState, each lookup walks the
	 * list from one end.
	 */
	@Override
	public ClientCollection.ClientItem get(int position) {
		return entries.get(position);
	}

	@Override
	public int size() {
		return entries.size();
	}

	/**
	 * Calls super first so the BaseResponse state comes before this class's fields, matching the
	 * super(in) call in the Parcel constructor.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeValue(totalRecords);
		dest.writeValue(totalBlocks);
		dest.writeValue(blockIndex);
		dest.writeValue(recordsPerBlock);
		dest.writeValue(nextBlock);
		dest.writeString(lastSectionCode);
		
		dest.writeList(entries);
	}
}
