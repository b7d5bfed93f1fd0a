package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the login screen from the startup reply (AD_ArrayOf_loginlist): section code and
 * title, row kind (AD_codice), labels, icon, offline flag, AD_param01..05 and the row type, "S" a
 * login row or "N" a section header.
 */
public class LoginFormEntry implements Parcelable {

    private String sectionCode;
    private String sectionTitle;
    private String code;
    private String label;
    private String label2;
    private String imageUrl;
    private String offline;
    private String param01;
    private String param02;
    private String param03;
    private String param04;
    private String param05;
    private String rowType;

    /**
     * Thirteen positional strings in the same order as the fields and the parcel layout.
     */
    public LoginFormEntry(String sectionCode, String sectionTitle, String code, String label, String label2, String imageUrl, String offline, String param01, String param02, String param03, String param04, String param05, String rowType) {
        this.sectionCode = sectionCode;
        this.sectionTitle = sectionTitle;
        this.code = code;
        this.label = label;
        this.label2 = label2;
        this.imageUrl = imageUrl;
        this.offline = offline;
        this.param01 = param01;
        this.param02 = param02;
        this.param03 = param03;
        this.param04 = param04;
        this.param05 = param05;
        this.rowType = rowType;
    }

    /**
     * Reads in the exact order writeToParcel writes; both must change together.
     */
    protected LoginFormEntry(Parcel in) {
        sectionCode = in.readString();
        sectionTitle = in.readString();
        code = in.readString();
        label = in.readString();
        label2 = in.readString();
        imageUrl = in.readString();
        offline = in.readString();
        param01 = in.readString();
        param02 = in.readString();
        param03 = in.readString();
        param04 = in.readString();
        param05 = in.readString();
        rowType = in.readString();
    }

    public static final Parcelable.Creator<LoginFormEntry> CREATOR = new Parcelable.Creator<LoginFormEntry>() {
        @Override
        public LoginFormEntry createFromParcel(Parcel in) {
            return new LoginFormEntry(in);
        }

        @Override
        public LoginFormEntry[] newArray(int size) {
            return new LoginFormEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor, field for field.
        out.writeString(sectionCode);
        out.writeString(sectionTitle);
        out.writeString(code);
        out.writeString(label);
        out.writeString(label2);
        out.writeString(imageUrl);
        out.writeString(offline);
        out.writeString(param01);
        out.writeString(param02);
        out.writeString(param03);
        out.writeString(param04);
        out.writeString(param05);
        out.writeString(rowType);
    }

    // AD_sezcodice: the sections are laid out in order 1, 2, 3...
    public String getSectionNumber() {
        return sectionCode;
    }

    // section title of a header row; "" = a spacer
    public String getTitle() {
        // A login row returns its section title here too; the row's own text is getLabel.
        return sectionTitle;
    }

    // login row kind: 01 form, 02 Facebook, 03 QR, 04 register with service, 05 register via QR, 06 URL, 07 QR-smart
    public String getType() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    // AD_param01: barcode types of a QR row, service id of a register row, page URL of a URL row
    public String getValue() {
        return param01;
    }

    public String getCardType() {
        return param02;
    }

    public String getDigitaCode() {
        return param03;
    }

    public String getServiceId() {
        return param04;
    }

    public String getDigitaFlag() {
        return param05;
    }

    // true for a login row ("S"), false for a section header row ("N")
    public boolean isLoginRow() {
        // The opposite of ClientEntry, where "S" marks a section header. Any type other than "S"
        // counts as a header here, and a null type throws.
        return rowType.equals("S");
    }
}
