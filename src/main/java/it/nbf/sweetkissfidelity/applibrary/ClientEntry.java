package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One row of a host form list (client profile, sign-up, contact, booking and order forms): either
 * a section header (row type "S") or a field (row type "N").
 * The host item tags map onto the getters as follows: AD_seztitolo is the header text
 * (getSectionTitle), AD_codice the field key (getCode), AD_titolo the field label (getTitle),
 * AD_valore the current value (getValue, changed through setValue), AD_param01 the required flag
 * "S" (getRequiredFlag, getParam01), AD_param02..08 getParam02..08 (input subtype, widget kind,
 * label used in messages and picker title, group, "|" options, minimum length) and AD_param09 the
 * maximum length (getMaxLength).
 */
public class ClientEntry implements ClientCollection.ClientItem {

    private String sectionCode;
    private String sectionTitle;
    private String code;
    private String title;
    private String value;
    private String param01;
    private String param02;
    private String param03;
    private String param04;
    private String param05;
    private String param06;
    private String param07;
    private String param08;
    private String param09;
    private String param10;
    private String rowType;

    public ClientEntry(String sectionCode, String sectionTitle, String code, String title, String value,
                       String param01, String param02, String param03, String param04, String param05,
                       String param06, String param07, String param08, String param09, String param10,
                       String rowType) {
        this.sectionCode = sectionCode;
        this.sectionTitle = sectionTitle;
        this.code = code;
        this.title = title;
        this.value = value;
        this.param01 = param01;
        this.param02 = param02;
        this.param03 = param03;
        this.param04 = param04;
        this.param05 = param05;
        this.param06 = param06;
        this.param07 = param07;
        this.param08 = param08;
        this.param09 = param09;
        this.param10 = param10;
        this.rowType = rowType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a change in one must be
     * made in the other.
     */
    protected ClientEntry(Parcel in) {
        sectionCode = in.readString();
        sectionTitle = in.readString();
        code = in.readString();
        title = in.readString();
        value = in.readString();
        param01 = in.readString();
        param02 = in.readString();
        param03 = in.readString();
        param04 = in.readString();
        param05 = in.readString();
        param06 = in.readString();
        param07 = in.readString();
        param08 = in.readString();
        param09 = in.readString();
        param10 = in.readString();
        rowType = in.readString();
    }

    public static final Parcelable.Creator<ClientEntry> CREATOR = new Parcelable.Creator<ClientEntry>() {
        @Override
        public ClientEntry createFromParcel(Parcel in) {
            return new ClientEntry(in);
        }

        @Override
        public ClientEntry[] newArray(int size) {
            return new ClientEntry[size];
        }
    };

    // a field row
    @Override
    public boolean isLeaf() {
        // A null row type throws here. Any type other than "N" and "S" makes the row neither a
        // field nor a header.
        return rowType.equals("N");
    }

    // a section header row
    @Override
    public boolean isSection() {
        return rowType.equals("S");
    }

    // the field label
    @Override
    public String getTitle() {
        return title;
    }

    // "S" when the field is required
    @Override
    public String getRequiredFlag() {
        // Same value as getParam01.
        return param01;
    }

    // the header text
    @Override
    public String getSectionTitle() {
        return sectionTitle;
    }

    // the field key sent to the host
    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getParam01() {
        return param01;
    }

    @Override
    public String getParam02() {
        return param02;
    }

    @Override
    public String getParam03() {
        return param03;
    }

    @Override
    public String getParam04() {
        return param04;
    }

    @Override
    public String getParam05() {
        return param05;
    }

    @Override
    public String getParam06() {
        return param06;
    }

    @Override
    public String getParam07() {
        return param07;
    }

    @Override
    public String getParam08() {
        return param08;
    }

    // the current value of the field
    @Override
    public String getValue() {
        return value;
    }

    /**
     * Nothing in this class enforces it; setValue stores longer values too.
     */
    @Override
    public String getMaxLength() {
        return param09;
    }

    /**
     * Sets the field's value. A SELECT with a list of options only takes one of its options, and
     * returns false, keeping the old value, for any other.
     */
    @Override
    public boolean setValue(String newValue) {
        // param03 and param06 must be non-null. An empty option list leaves a SELECT free.
        // Matching is exact and case-sensitive, and the -1 limit keeps empty options, so "a||b" or
        // "a|b|" both accept "".
        if (param03.equals("SELECT") && !param06.equals("")
                && !Arrays.asList(param06.split("\\|", -1)).contains(newValue)) {
            return false;
        }
        // Other fields take any value, including null, without checking the required flag or the
        // length limits.
        value = newValue;
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor, field for field; sectionCode and param10 travel
        // too.
        dest.writeString(sectionCode);
        dest.writeString(sectionTitle);
        dest.writeString(code);
        dest.writeString(title);
        dest.writeString(value);
        dest.writeString(param01);
        dest.writeString(param02);
        dest.writeString(param03);
        dest.writeString(param04);
        dest.writeString(param05);
        dest.writeString(param06);
        dest.writeString(param07);
        dest.writeString(param08);
        dest.writeString(param09);
        dest.writeString(param10);
        dest.writeString(rowType);
    }
}
