/*
 * Turns the booking form rows of a reply into a flat list of ClientEntry rows, with section
 * headers mixed in. parseData reads the element children of the first AD_ArrayOf_bookingformlist
 * in order. lastSectionCode carries the previous row's section across iterations, so a header goes
 * in each time the section changes. entries comes from initState on the document path or from the
 * parcel constructor. The parcel form writes the base data, then lastSectionCode, then entries,
 * and reads them back in that order.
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

/**
 * Reply to BOOKINGFORMLIST: the booking form rows of AD_ArrayOf_bookingformlist, read like the
 * contact form (ContactFormList). A section header row (type "S") goes before the first row of
 * each section that has both a code and a title; field rows are type "N".
 */
public class BookingFormListResponse extends BaseResponse implements ClientCollection {

	/**
	 * Section code of the last field row kept; a header is added only when a row's code differs
	 * from it.
	 */
	private String lastSectionCode;
	private List<ClientEntry> entries;

	public static final Parcelable.Creator<BookingFormListResponse> CREATOR =
			new Parcelable.Creator<BookingFormListResponse>() {
		@Override
		public BookingFormListResponse createFromParcel(Parcel in) {
			return new BookingFormListResponse(in);
		}

		@Override
		public BookingFormListResponse[] newArray(int size) {
			return new BookingFormListResponse[size];
		}
	};

	/**
	 * The read order must match writeToParcel: base fields, lastSectionCode, then the entry list.
	 */
	protected BookingFormListResponse(Parcel in) {
		super(in);
		lastSectionCode = in.readString();
		entries = new ArrayList<ClientEntry>();
		in.readList(entries, ClientEntry.class.getClassLoader());
	}

	public BookingFormListResponse(Document doc, Activity activity) {
		super(doc, activity);
	}

	@Override
	public void initState(Activity activity) {
		lastSectionCode = "";
		entries = new LinkedList<ClientEntry>();
	}

	@Override
	protected void parseData(XmlReader xmlReader, Element destination) {
		NodeList entryList = destination.getElementsByTagName("AD_ArrayOf_bookingformlist");
		// Only the first matching element is read; text and whitespace children are skipped below.
		if (entryList.getLength() > 0 && entryList.item(0).hasChildNodes()) {
			for (Node n = entryList.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element e = (Element) n;
				String code = xmlReader.getValue(e, "AD_codice");
				// A row without AD_codice is dropped and leaves lastSectionCode unchanged.
				if (code.equals("")) {
					continue;
				}
				String sectionCode = xmlReader.getValue(e, "AD_sezcodice");
				String sectionTitle = xmlReader.getValue(e, "AD_seztitolo");
				// a new section starts: add its header row first
				if (!sectionCode.equals("") && !sectionTitle.equals("") && !lastSectionCode.equals(sectionCode)) {
					// Example: rows in sections A, A, B give header A, row, row, header B, row. A
					// row with an empty section code or title gets no header, but it still sets
					// lastSectionCode.
					entries.add(new ClientEntry(sectionCode, sectionTitle, "", "", "", "", "", "", "", "", "", "", "", "", "", "S"));
				}
				entries.add(new ClientEntry(sectionCode, sectionTitle, code,
						xmlReader.getValue(e, "AD_titolo"), xmlReader.getValue(e, "AD_valore"),
						xmlReader.getValue(e, "AD_param01"), xmlReader.getValue(e, "AD_param02"),
						xmlReader.getValue(e, "AD_param03"), xmlReader.getValue(e, "AD_param04"),
						xmlReader.getValue(e, "AD_param05"), xmlReader.getValue(e, "AD_param06"),
						xmlReader.getValue(e, "AD_param07"), xmlReader.getValue(e, "AD_param08"),
						xmlReader.getValue(e, "AD_param09"), xmlReader.getValue(e, "AD_param10"),
						"N"));
				lastSectionCode = sectionCode;
			}
		}
	}

	@Override
	public ClientCollection.ClientItem get(int position) {
		// Positions count header and field rows alike, in parse order.
		return entries.get(position);
	}

	@Override
	public int size() {
		return entries.size();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(lastSectionCode);
		// writeList stores each ClientEntry; the parcel constructor reads them back with
		// ClientEntry's class loader.
		dest.writeList(entries);
	}
}
