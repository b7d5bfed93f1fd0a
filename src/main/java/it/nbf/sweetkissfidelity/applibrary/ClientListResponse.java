/*
 * Parses one block of a client field list into ClientEntry items and exposes them as a
 * ClientCollection that can travel in a Parcel. Each field from the reply becomes an entry flagged
 * "N". A header entry flagged "S" goes before it whenever its section code differs from the
 * previous field's. initState sets empty defaults and parseData fills the counters and the list.
 * The Parcel constructor must read the fields in the same order that writeToParcel writes them.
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

public class ClientListResponse extends BaseResponse implements ClientCollection {

    /**
     * Android uses CREATOR to rebuild the response from a Parcel; it hands the Parcel to the
     * protected constructor.
     */
    public static final Parcelable.Creator<ClientListResponse> CREATOR = new Parcelable.Creator<ClientListResponse>() {
        @Override
        public ClientListResponse createFromParcel(Parcel source) {
            return new ClientListResponse(source);
        }

        @Override
        public ClientListResponse[] newArray(int size) {
            return new ClientListResponse[size];
        }
    };

    private Integer totalRecords;
    private Integer totalBlocks;
    private Integer blockNumber;
    private Integer recordsInBlock;
    private Integer nextBlock;
    private String lastSectionCode;
    private String label;
    private List<ClientEntry> items;
    private ClientEntry currentItem;


    /**
     * Reads back, after the superclass's data, in exactly the order writeToParcel writes;
     * reordering either side shifts every later value. readValue keeps null Integers. The list
     * comes back as an ArrayList, while initState uses a LinkedList.
     */
    protected ClientListResponse(Parcel source) {
        super(source);
        totalRecords = (Integer) source.readValue(Integer.class.getClassLoader());
        totalBlocks = (Integer) source.readValue(Integer.class.getClassLoader());
        blockNumber = (Integer) source.readValue(Integer.class.getClassLoader());
        recordsInBlock = (Integer) source.readValue(Integer.class.getClassLoader());
        nextBlock = (Integer) source.readValue(Integer.class.getClassLoader());
        lastSectionCode = source.readString();
        label = source.readString();
        items = new ArrayList<ClientEntry>();
        source.readList(items, ClientEntry.class.getClassLoader());
        currentItem = source.readParcelable(ClientEntry.class.getClassLoader());
    }

    public ClientListResponse(Document doc, Activity activity) {
        super(doc, activity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initState(Activity activity) {
        // Before any block is parsed there are no records, and block 1 is the next one to request.
        totalRecords = totalBlocks = blockNumber = recordsInBlock = 0;
        nextBlock = 1;

        // lastSectionCode starts empty, so the first field with a section code and title always
        // gets a header.
        lastSectionCode = label = "";
        items = new LinkedList<ClientEntry>();
    }

    @Override
    public ClientCollection.ClientItem get(final int position) {
        // The position indexes items, which include header entries, so it is not the field's
        // position in the reply.
        return items.get(position);
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element element) {
        // Each counter must parse as an integer; a missing or non-numeric value throws
        // NumberFormatException before any item is read. Example: block 2 gives nextBlock 3.
        totalRecords = Integer.parseInt(xmlReader.getChildText(element, "AD_numrecordtot"));
        totalBlocks = Integer.parseInt(xmlReader.getChildText(element, "AD_numblocchitot"));
        blockNumber = Integer.parseInt(xmlReader.getChildText(element, "AD_numblocco"));
        recordsInBlock = Integer.parseInt(xmlReader.getChildText(element, "AD_numrecordblocco"));
        nextBlock = blockNumber + 1;

        // Only the first AD_ArrayOf_clienteget element is walked, child by child. Text and other
        // non-element nodes are skipped.
        NodeList arrParams = element.getElementsByTagName("AD_ArrayOf_clienteget");
        if (arrParams.getLength() > 0 && arrParams.item(0).hasChildNodes()) {
            Node p = arrParams.item(0).getFirstChild();
            while (p != null) {
                if (p.getNodeType() == Node.ELEMENT_NODE) {
                    Element pItem = (Element) p;
                    // Items with an empty AD_codice add nothing and leave lastSectionCode
                    // unchanged.
                    if (!xmlReader.getChildText(pItem, "AD_codice").equals("")) {
                        // Section header entry when a new section starts
                        if (!xmlReader.getChildText(pItem, "AD_sezcodice").equals("")
                                && !xmlReader.getChildText(pItem, "AD_seztitolo").equals("")
                                && !lastSectionCode.equals(xmlReader.getChildText(pItem, "AD_sezcodice"))) {
                            // A header needs both a section code and a title. Example: fields in
                            // sections A, A, B produce header A, field, field, header B, field.
                            currentItem = new ClientEntry(
                                    xmlReader.getChildText(pItem, "AD_sezcodice"),
                                    xmlReader.getChildText(pItem, "AD_seztitolo"),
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
                                    "S"
                            );
                            items.add(currentItem);
                        }
                        // The field entry repeats its section code and title, so each entry
                        // carries its own section.
                        currentItem = new ClientEntry(
                                xmlReader.getChildText(pItem, "AD_sezcodice"),
                                xmlReader.getChildText(pItem, "AD_seztitolo"),
                                xmlReader.getChildText(pItem, "AD_codice"),
                                xmlReader.getChildText(pItem, "AD_titolo"),
                                xmlReader.getChildText(pItem, "AD_valore"),
                                xmlReader.getChildText(pItem, "AD_param01"),
                                xmlReader.getChildText(pItem, "AD_param02"),
                                xmlReader.getChildText(pItem, "AD_param03"),
                                xmlReader.getChildText(pItem, "AD_param04"),
                                xmlReader.getChildText(pItem, "AD_param05"),
                                xmlReader.getChildText(pItem, "AD_param06"),
                                xmlReader.getChildText(pItem, "AD_param07"),
                                xmlReader.getChildText(pItem, "AD_param08"),
                                xmlReader.getChildText(pItem, "AD_param09"),
                                xmlReader.getChildText(pItem, "AD_param10"),
                                "N"
                        );
                        items.add(currentItem);
                        // A field with no section code resets lastSectionCode to empty. Example:
                        // sections A, none, A produce header A twice.
                        lastSectionCode = xmlReader.getChildText(pItem, "AD_sezcodice");
                    }
                }
                p = p.getNextSibling();
            }
        }
    }

    @Override
    public int size() {
        // The count includes header entries.
        return items.size();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first, matching the Parcel constructor. currentItem is written last
        // and is the last entry added by parseData.
        super.writeToParcel(dest, flags);
        dest.writeValue(totalRecords);
        dest.writeValue(totalBlocks);
        dest.writeValue(blockNumber);
        dest.writeValue(recordsInBlock);
        dest.writeValue(nextBlock);
        dest.writeString(lastSectionCode);
        dest.writeString(label);
        dest.writeList(items);
        dest.writeParcelable(currentItem, flags);
    }

}
