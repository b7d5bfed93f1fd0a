/*
 * Parses a signup-form response. parseData reads the paging counters, the style, title and flag
 * strings, and a list of fields. It flattens those fields into ClientEntry rows, adding a header
 * row ("S") before the field rows ("N") whenever the section code changes. ClientCollection's size
 * and get read that flat list by position. writeToParcel writes every field in a fixed order, and
 * the Parcel constructor reads them back in that same order, so the object can be rebuilt from a
 * Parcel.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * get and size expose signupSections by position, so header rows and field rows share one index
 * space.
 */
public class SignupParser extends BaseResponse implements Parcelable, ClientCollection {

    /**
     * A flat, ordered list in which a header row comes before the first field row of each run of
     * one section.
     */
    private List<ClientEntry> signupSections;
    /**
     * Holds the most recently added row, header or field. It is parceled on its own, so after
     * unparceling it is a separate object from the list's last element.
     */
    private ClientEntry lastItem;
    /**
     * These are boxed so a null value can be parceled behind its presence byte. initState sets
     * them to 0, except nextBlock, which starts at 1.
     */
    private Integer totalRecords, totalBlocks, currentBlock, recordsPerBlock, nextBlock;
    private String hintColor01, color01, fontColor01, title02, color02, fontColor02, color03, fontColor03,
            title04, fontColor04, title05, fontColor05, title06, fontColor06, title07, fontColor07,
            url07, title08, fontColor08, title09, fontColor09, fontColor10, fontColor11, title12,
            fontColor12, title13, fontColor13, registrationFlag;
    /**
     * lastSectionCode holds the section code of the last field row added. parseData compares each
     * new entry against it to decide whether a header row is needed.
     */
    private String lastSectionCode, extraParam01, extraParam02;

    public SignupParser(Document doc, Activity activity) {
        super(doc, activity);
    }

    /**
     * Title getters return "" after initState, or the raw tag text once parseData has set it.
     */
    public String getTitle02() {
        return title02;
    }

    public String getTitle04() {
        return title04;
    }

    public String getTitle05() {
        return title05;
    }

    public String getTitle06() {
        return title06;
    }

    public String getTitle07() {
        return title07;
    }

    public String getTitle08() {
        return title08;
    }

    public String getTitle09() {
        return title09;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initState(Activity activity) {
        // Sets every counter to 0, nextBlock to 1, every string to "" and the section list to a
        // new empty list, so no string getter, size or get returns null from this state.
        totalRecords = 0;
        totalBlocks = 0;
        currentBlock = 0;
        recordsPerBlock = 0;

        nextBlock = 1;

        hintColor01 = "";
        color01 = "";
        fontColor01 = "";
        title02 = "";
        color02 = "";
        fontColor02 = "";
        color03 = "";
        fontColor03 = "";
        title04 = "";
        fontColor04 = "";
        title05 = "";
        fontColor05 = "";
        title06 = "";
        fontColor06 = "";
        title07 = "";
        fontColor07 = "";
        url07 = "";
        title08 = "";
        fontColor08 = "";
        title09 = "";
        fontColor09 = "";
        fontColor10 = "";
        fontColor11 = "";
        title12 = "";
        fontColor12 = "";
        title13 = "";
        fontColor13 = "";

        registrationFlag = "";
        lastSectionCode = "";
        extraParam01 = "";
        extraParam02 = "";

        signupSections = new LinkedList<>();

        PreferenceManager.getDefaultSharedPreferences(activity);

    }

    /**
     * LinkedList lookup walks from the nearer end, so the cost grows with i. An index outside
     * 0..size()-1 throws IndexOutOfBoundsException.
     */
    @Override
    public ClientCollection.ClientItem get(int i) {
        return signupSections.get(i);
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element item) {

        // A value that is not a whole number throws NumberFormatException out of parseData before
        // any string or row is read.
        totalRecords = Integer.parseInt(xmlReader.getValue(item, "AD_numrecordtot"));
        totalBlocks = Integer.parseInt(xmlReader.getValue(item, "AD_numblocchitot"));
        currentBlock = Integer.parseInt(xmlReader.getValue(item, "AD_numblocco"));
        recordsPerBlock = Integer.parseInt(xmlReader.getValue(item, "AD_numrecordblocco"));

        // nextBlock is always one past the parsed block, so block 2 gives 3.
        nextBlock = currentBlock + 1;

        hintColor01 = xmlReader.getValue(item, "AD_bc01");
        color01 = xmlReader.getValue(item, "AD_c01");
        fontColor01 = xmlReader.getValue(item, "AD_fc01");
        title02 = xmlReader.getValue(item, "AD_t02");
        color02 = xmlReader.getValue(item, "AD_c02");
        fontColor02 = xmlReader.getValue(item, "AD_fc02");
        color03 = xmlReader.getValue(item, "AD_c03");
        fontColor03 = xmlReader.getValue(item, "AD_fc03");
        title04 = xmlReader.getValue(item, "AD_t04");
        fontColor04 = xmlReader.getValue(item, "AD_fc04");
        title05 = xmlReader.getValue(item, "AD_t05");
        fontColor05 = xmlReader.getValue(item, "AD_fc05");
        title06 = xmlReader.getValue(item, "AD_t06");
        fontColor06 = xmlReader.getValue(item, "AD_fc06");
        title07 = xmlReader.getValue(item, "AD_t07");
        fontColor07 = xmlReader.getValue(item, "AD_fc07");
        url07 = xmlReader.getValue(item, "AD_u07");
        title08 = xmlReader.getValue(item, "AD_t08");
        fontColor08 = xmlReader.getValue(item, "AD_fc08");
        title09 = xmlReader.getValue(item, "AD_t09");
        fontColor09 = xmlReader.getValue(item, "AD_fc09");
        fontColor10 = xmlReader.getValue(item, "AD_fc10");
        fontColor11 = xmlReader.getValue(item, "AD_fc11");
        title12 = xmlReader.getValue(item, "AD_t12");
        fontColor12 = xmlReader.getValue(item, "AD_fc12");
        title13 = xmlReader.getValue(item, "AD_t13");
        fontColor13 = xmlReader.getValue(item, "AD_fc13");
        registrationFlag = xmlReader.getValue(item, "AD_regfb");
        extraParam01 = xmlReader.getValue(item, "AD_PARAM_extra01");

        // Only the first AD_ArrayOf_signuplist element is read, and only its direct child
        // elements. Text and comment nodes between them are skipped.
        NodeList nl_signuplist = item.getElementsByTagName("AD_ArrayOf_signuplist");
        if (nl_signuplist.getLength() > 0) {
            if (nl_signuplist.item(0).hasChildNodes()) {
                for (Node n = nl_signuplist.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        Element signupitem = (Element) n;

                        // Entries without AD_codice add no rows and leave lastSectionCode
                        // unchanged. Trace for entries in sections A, A, B: header A, field,
                        // field, header B, field, which makes five rows. Because lastSectionCode
                        // also follows entries with an empty section code, the sequence A, "", A
                        // adds header A twice.
                        if (!xmlReader.getValue(signupitem, "AD_codice").equals("")) {
                            // nuova sezione: aggiunge prima la riga di intestazione
                            if (!xmlReader.getValue(signupitem, "AD_sezcodice").equals("")
                                    && !xmlReader.getValue(signupitem, "AD_seztitolo").equals("")
                                    && !lastSectionCode.equals(xmlReader.getValue(signupitem, "AD_sezcodice"))) {

                                // A header row carries only the section code and title, thirteen
                                // empty strings and the row type "S", in the same sixteen-argument
                                // order as a field row.
                                lastItem = new ClientEntry(xmlReader.getValue(signupitem, "AD_sezcodice"),
                                        xmlReader.getValue(signupitem, "AD_seztitolo"),
                                        "", "", "", "", "", "", "", "",
                                        "", "", "", "", "", "S");
                                signupSections.add(lastItem);
                            }
                            // A field row carries the section code and title, the field's code,
                            // title and value, the ten AD_param values in order, and the row type
                            // "N".
                            lastItem = new ClientEntry(xmlReader.getValue(signupitem, "AD_sezcodice"),
                                    xmlReader.getValue(signupitem, "AD_seztitolo"),
                                    xmlReader.getValue(signupitem, "AD_codice"), xmlReader.getValue(signupitem, "AD_titolo"),
                                    xmlReader.getValue(signupitem, "AD_valore"), xmlReader.getValue(signupitem, "AD_param01"),
                                    xmlReader.getValue(signupitem, "AD_param02"), xmlReader.getValue(signupitem, "AD_param03"),
                                    xmlReader.getValue(signupitem, "AD_param04"), xmlReader.getValue(signupitem, "AD_param05"),
                                    xmlReader.getValue(signupitem, "AD_param06"), xmlReader.getValue(signupitem, "AD_param07"),
                                    xmlReader.getValue(signupitem, "AD_param08"), xmlReader.getValue(signupitem, "AD_param09"),
                                    xmlReader.getValue(signupitem, "AD_param10"), "N");
                            signupSections.add(lastItem);
                            lastSectionCode = xmlReader.getValue(signupitem, "AD_sezcodice");
                        }
                    }
                }
            }
        }

    }

    public String getHintColor01() {
        return hintColor01;
    }

    public String getColor01() {
        return color01;
    }

    public String getColor02() {
        return color02;
    }

    public String getFontColor01() {
        return fontColor01;
    }

    public String getFontColor02() {
        return fontColor02;
    }

    public String getFontColor04() {
        return fontColor04;
    }

    public String getFontColor05() {
        return fontColor05;
    }

    public String getFontColor06() {
        return fontColor06;
    }

    /**
     * Header and field rows are counted together, so the size exceeds the number of signup fields
     * whenever a header row was added.
     */
    @Override
    public int size() {
        return signupSections.size();
    }

    public String getFontColor09() {
        return fontColor09;
    }

    public String getFontColor10() {
        return fontColor10;
    }

    public String getFontColor11() {
        return fontColor11;
    }

    public String getFontColor12() {
        return fontColor12;
    }

    public String getFontColor13() {
        return fontColor13;
    }

    public String getTitle12() {
        return title12;
    }

    public String getTitle13() {
        return title13;
    }

    public String getUrl07() {
        return url07;
    }

    public String getRegistrationFlag() {
        return registrationFlag;
    }

    /**
     * Reads must follow exactly the order in which writeToParcel writes, starting with super(in)
     * to match super.writeToParcel. A changed or missing step shifts every later read.
     */
    protected SignupParser(Parcel in) {
        super(in);
        // Each boxed counter is preceded by a presence byte: 0 means null, and no int follows it.
        if (in.readByte() == 0) {
            totalRecords = null;
        } else {
            totalRecords = in.readInt();
        }
        if (in.readByte() == 0) {
            totalBlocks = null;
        } else {
            totalBlocks = in.readInt();
        }
        if (in.readByte() == 0) {
            currentBlock = null;
        } else {
            currentBlock = in.readInt();
        }
        if (in.readByte() == 0) {
            recordsPerBlock = null;
        } else {
            recordsPerBlock = in.readInt();
        }
        if (in.readByte() == 0) {
            nextBlock = null;
        } else {
            nextBlock = in.readInt();
        }
        hintColor01 = in.readString();
        color01 = in.readString();
        fontColor01 = in.readString();
        title02 = in.readString();
        color02 = in.readString();
        fontColor02 = in.readString();
        color03 = in.readString();
        fontColor03 = in.readString();
        title04 = in.readString();
        fontColor04 = in.readString();
        title05 = in.readString();
        fontColor05 = in.readString();
        title06 = in.readString();
        fontColor06 = in.readString();
        title07 = in.readString();
        fontColor07 = in.readString();
        url07 = in.readString();
        title08 = in.readString();
        fontColor08 = in.readString();
        title09 = in.readString();
        fontColor09 = in.readString();
        fontColor10 = in.readString();
        fontColor11 = in.readString();
        title12 = in.readString();
        fontColor12 = in.readString();
        title13 = in.readString();
        fontColor13 = in.readString();
        registrationFlag = in.readString();
        lastSectionCode = in.readString();
        extraParam01 = in.readString();
        extraParam02 = in.readString();
        // createTypedArrayList returns an ArrayList, so after unparceling signupSections is no
        // longer a LinkedList and get(i) takes constant time.
        signupSections = in.createTypedArrayList(ClientEntry.CREATOR);
        // The class loader lets readParcelable find ClientEntry's creator.
        lastItem = in.readParcelable(ClientEntry.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // A totalRecords of 12 is written as byte 1 followed by int 12, while null is written as
        // byte 0 alone, which is why the reader checks the byte first.
        if (totalRecords == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(totalRecords);
        }
        if (totalBlocks == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(totalBlocks);
        }
        if (currentBlock == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(currentBlock);
        }
        if (recordsPerBlock == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(recordsPerBlock);
        }
        if (nextBlock == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(nextBlock);
        }
        dest.writeString(hintColor01);
        dest.writeString(color01);
        dest.writeString(fontColor01);
        dest.writeString(title02);
        dest.writeString(color02);
        dest.writeString(fontColor02);
        dest.writeString(color03);
        dest.writeString(fontColor03);
        dest.writeString(title04);
        dest.writeString(fontColor04);
        dest.writeString(title05);
        dest.writeString(fontColor05);
        dest.writeString(title06);
        dest.writeString(fontColor06);
        dest.writeString(title07);
        dest.writeString(fontColor07);
        dest.writeString(url07);
        dest.writeString(title08);
        dest.writeString(fontColor08);
        dest.writeString(title09);
        dest.writeString(fontColor09);
        dest.writeString(fontColor10);
        dest.writeString(fontColor11);
        dest.writeString(title12);
        dest.writeString(fontColor12);
        dest.writeString(title13);
        dest.writeString(fontColor13);
        dest.writeString(registrationFlag);
        dest.writeString(lastSectionCode);
        dest.writeString(extraParam01);
        dest.writeString(extraParam02);
        // writeTypedList pairs with createTypedArrayList on the reading side, and each entry's own
        // writeToParcel supplies its content.
        dest.writeTypedList(signupSections);
        // lastItem is written again in full, separately from its copy inside the list.
        dest.writeParcelable(lastItem, flags);
    }

    /**
     * Android looks up this public static field named CREATOR to rebuild the object. newArray only
     * allocates an array of nulls.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<SignupParser> CREATOR = new Parcelable.Creator<SignupParser>() {
        @Override
        public SignupParser createFromParcel(Parcel in) {
            return new SignupParser(in);
        }

        @Override
        public SignupParser[] newArray(int size) {
            return new SignupParser[size];
        }
    };
}
