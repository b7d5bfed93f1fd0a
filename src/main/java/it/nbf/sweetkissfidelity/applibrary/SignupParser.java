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
 * Parses the sign-up form response: header fields plus a list of items grouped into sections. It
 * is Parcelable so it can be handed between components.
 */
public class SignupParser extends BaseResponse implements Parcelable, ClientCollection {

    private List<ClientEntry> signupSections;
    private ClientEntry lastItem;
    private Integer totalRecords, totalBlocks, currentBlock, recordsPerBlock, nextBlock;
    private String barcodeText, code01, flagCode01, title02, code02, flagCode02, code03, flagCode03,
            title04, flagCode04, title05, flagCode05, title06, flagCode06, title07, flagCode07,
            userCode07, title08, flagCode08, title09, flagCode09, flagCode10, flagCode11, title12,
            flagCode12, title13, flagCode13, registrationFlag;
    private String lastSectionCode, extraParam01, extraParam02;

    public SignupParser(Document doc, Activity activity) {
        super(doc, activity);
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void initState(Activity activity) {
        totalRecords = 0;
        totalBlocks = 0;
        currentBlock = 0;
        recordsPerBlock = 0;

        nextBlock = 1;

        barcodeText = "";
        code01 = "";
        flagCode01 = "";
        title02 = "";
        code02 = "";
        flagCode02 = "";
        code03 = "";
        flagCode03 = "";
        title04 = "";
        flagCode04 = "";
        title05 = "";
        flagCode05 = "";
        title06 = "";
        flagCode06 = "";
        title07 = "";
        flagCode07 = "";
        userCode07 = "";
        title08 = "";
        flagCode08 = "";
        title09 = "";
        flagCode09 = "";
        flagCode10 = "";
        flagCode11 = "";
        title12 = "";
        flagCode12 = "";
        title13 = "";
        flagCode13 = "";

        registrationFlag = "";
        lastSectionCode = "";
        extraParam01 = "";
        extraParam02 = "";

        signupSections = new LinkedList<>();

        // The returned preferences are not kept. The call only makes sure they are loaded.
        PreferenceManager.getDefaultSharedPreferences(activity);

    }

    @Override
    public ClientCollection.ClientItem get(int i) {
        return signupSections.get(i);
    }

    @Override
    protected void parseData(XmlReader xmlReader, Element item) {

        totalRecords = Integer.parseInt(xmlReader.getValue(item, "AD_numrecordtot"));
        totalBlocks = Integer.parseInt(xmlReader.getValue(item, "AD_numblocchitot"));
        currentBlock = Integer.parseInt(xmlReader.getValue(item, "AD_numblocco"));
        recordsPerBlock = Integer.parseInt(xmlReader.getValue(item, "AD_numrecordblocco"));

        nextBlock = currentBlock + 1;

        barcodeText = xmlReader.getValue(item, "AD_bc01");
        code01 = xmlReader.getValue(item, "AD_c01");
        flagCode01 = xmlReader.getValue(item, "AD_fc01");
        title02 = xmlReader.getValue(item, "AD_t02");
        code02 = xmlReader.getValue(item, "AD_c02");
        flagCode02 = xmlReader.getValue(item, "AD_fc02");
        code03 = xmlReader.getValue(item, "AD_c03");
        flagCode03 = xmlReader.getValue(item, "AD_fc03");
        title04 = xmlReader.getValue(item, "AD_t04");
        flagCode04 = xmlReader.getValue(item, "AD_fc04");
        title05 = xmlReader.getValue(item, "AD_t05");
        flagCode05 = xmlReader.getValue(item, "AD_fc05");
        title06 = xmlReader.getValue(item, "AD_t06");
        flagCode06 = xmlReader.getValue(item, "AD_fc06");
        title07 = xmlReader.getValue(item, "AD_t07");
        flagCode07 = xmlReader.getValue(item, "AD_fc07");
        userCode07 = xmlReader.getValue(item, "AD_u07");
        title08 = xmlReader.getValue(item, "AD_t08");
        flagCode08 = xmlReader.getValue(item, "AD_fc08");
        title09 = xmlReader.getValue(item, "AD_t09");
        flagCode09 = xmlReader.getValue(item, "AD_fc09");
        flagCode10 = xmlReader.getValue(item, "AD_fc10");
        flagCode11 = xmlReader.getValue(item, "AD_fc11");
        title12 = xmlReader.getValue(item, "AD_t12");
        flagCode12 = xmlReader.getValue(item, "AD_fc12");
        title13 = xmlReader.getValue(item, "AD_t13");
        flagCode13 = xmlReader.getValue(item, "AD_fc13");
        registrationFlag = xmlReader.getValue(item, "AD_regfb");
        extraParam01 = xmlReader.getValue(item, "AD_PARAM_extra01");

        NodeList nl_signuplist = item.getElementsByTagName("AD_ArrayOf_signuplist");
        if (nl_signuplist.getLength() > 0) {
            if (nl_signuplist.item(0).hasChildNodes()) {
                for (Node n = nl_signuplist.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        Element signupitem = (Element) n;

                        if (!xmlReader.getValue(signupitem, "AD_codice").equals("")) {
                            // nuova sezione: aggiunge prima la riga di intestazione
                            if (!xmlReader.getValue(signupitem, "AD_sezcodice").equals("")
                                    && !xmlReader.getValue(signupitem, "AD_seztitolo").equals("")
                                    && !lastSectionCode.equals(xmlReader.getValue(signupitem, "AD_sezcodice"))) {

                                lastItem = new ClientEntry(xmlReader.getValue(signupitem, "AD_sezcodice"),
                                        xmlReader.getValue(signupitem, "AD_seztitolo"),
                                        "", "", "", "", "", "", "", "",
                                        "", "", "", "", "", "S");
                                signupSections.add(lastItem);
                            }
                            // Items are added only if they have a non-empty AD_codice. Each one is
                            // flagged "N" to tell it apart from the header rows.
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
                            // This is updated only for items that are kept, so skipped entries do
                            // not start a new section.
                            lastSectionCode = xmlReader.getValue(signupitem, "AD_sezcodice");
                        }
                    }
                }
            }
        }

    }

    public String getBarcodeText() {
        return barcodeText;
    }

    public String getCode01() {
        return code01;
    }

    public String getCode02() {
        return code02;
    }

    public String getFlagCode01() {
        return flagCode01;
    }

    public String getFlagCode02() {
        return flagCode02;
    }

    public String getFlagCode04() {
        return flagCode04;
    }

    public String getFlagCode05() {
        return flagCode05;
    }

    public String getFlagCode06() {
        return flagCode06;
    }

    @Override
    public int size() {
        return signupSections.size();
    }

    public String getFlagCode09() {
        return flagCode09;
    }

    public String getFlagCode10() {
        return flagCode10;
    }

    public String getFlagCode11() {
        return flagCode11;
    }

    public String getFlagCode12() {
        return flagCode12;
    }

    public String getFlagCode13() {
        return flagCode13;
    }

    public String getTitle12() {
        return title12;
    }

    public String getTitle13() {
        return title13;
    }

    public String getUserCode07() {
        return userCode07;
    }

    public String getRegistrationFlag() {
        return registrationFlag;
    }

    /**
     * The read order must match writeToParcel field for field. Any change to one side has to be
     * mirrored on the other.
     */
    protected SignupParser(Parcel in) {
        super(in);
        // Each Integer is preceded by a marker byte, 0 for null and 1 for present, so null values
        // survive the round trip.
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
        barcodeText = in.readString();
        code01 = in.readString();
        flagCode01 = in.readString();
        title02 = in.readString();
        code02 = in.readString();
        flagCode02 = in.readString();
        code03 = in.readString();
        flagCode03 = in.readString();
        title04 = in.readString();
        flagCode04 = in.readString();
        title05 = in.readString();
        flagCode05 = in.readString();
        title06 = in.readString();
        flagCode06 = in.readString();
        title07 = in.readString();
        flagCode07 = in.readString();
        userCode07 = in.readString();
        title08 = in.readString();
        flagCode08 = in.readString();
        title09 = in.readString();
        flagCode09 = in.readString();
        flagCode10 = in.readString();
        flagCode11 = in.readString();
        title12 = in.readString();
        flagCode12 = in.readString();
        title13 = in.readString();
        flagCode13 = in.readString();
        registrationFlag = in.readString();
        lastSectionCode = in.readString();
        extraParam01 = in.readString();
        extraParam02 = in.readString();
        // extraParam02 is never set by parseData, so it always round-trips as "" or null.
        signupSections = in.createTypedArrayList(ClientEntry.CREATOR);
        lastItem = in.readParcelable(ClientEntry.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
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
        dest.writeString(barcodeText);
        dest.writeString(code01);
        dest.writeString(flagCode01);
        dest.writeString(title02);
        dest.writeString(code02);
        dest.writeString(flagCode02);
        dest.writeString(code03);
        dest.writeString(flagCode03);
        dest.writeString(title04);
        dest.writeString(flagCode04);
        dest.writeString(title05);
        dest.writeString(flagCode05);
        dest.writeString(title06);
        dest.writeString(flagCode06);
        dest.writeString(title07);
        dest.writeString(flagCode07);
        dest.writeString(userCode07);
        dest.writeString(title08);
        dest.writeString(flagCode08);
        dest.writeString(title09);
        dest.writeString(flagCode09);
        dest.writeString(flagCode10);
        dest.writeString(flagCode11);
        dest.writeString(title12);
        dest.writeString(flagCode12);
        dest.writeString(title13);
        dest.writeString(flagCode13);
        dest.writeString(registrationFlag);
        dest.writeString(lastSectionCode);
        dest.writeString(extraParam01);
        dest.writeString(extraParam02);
        dest.writeTypedList(signupSections);
        dest.writeParcelable(lastItem, flags);
    }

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
