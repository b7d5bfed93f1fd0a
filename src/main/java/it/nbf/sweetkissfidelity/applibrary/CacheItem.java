package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the slide menu, as the login reply gives it and as the menu_data file keeps it.
 * A section row has an empty code and the row type "S"; a screen row has the type "N".
 * For a link code the title holds the URL. The screens configured by the menu read their settings
 * from the parameters (prizes: details, filter codes, filter labels, meta; orders: one "|" list).
 */
public class CacheItem implements Parcelable {

    /**
     * Both separators span three characters; a field containing either sequence would split into
     * extra parts when the menu_data file is read back.
     */
    private static final String FIELD_SEPARATOR = ";-;";
    private static final String ROW_SEPARATOR = ";_;";

    private String[] fields;

    public CacheItem(String sectionCode, String sectionTitle, String code, String label, String title,
                     String iconUrl, String iconFile, String alwaysShow,
                     String param01, String param02, String param03, String param04, String param05, String param06,
                     String rowType) {
        // The array order is the storage order: getters read fixed indexes and toCacheString
        // writes them in this order, so reordering misreads files saved earlier.
        fields = new String[]{sectionCode, sectionTitle, code, label, title, iconUrl, iconFile, alwaysShow,
                param01, param02, param03, param04, param05, param06, rowType};
    }

    /**
     * Takes back the array exactly as writeToParcel wrote it, whatever its length.
     */
    protected CacheItem(Parcel in) {
        fields = in.createStringArray();
    }

    public static final Creator<CacheItem> CREATOR = new Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel in) {
            return new CacheItem(in);
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };

    // The 15 fields in constructor order, joined as FidelityBaseActivity.loadMenuEntries splits them.
    public String toCacheString() {
        // String.join writes a null field as the text "null". Every row ends with ROW_SEPARATOR,
        // so rows can be appended one after another, e.g. "a;-;...;-;N;_;b;-;...;-;S;_;".
        return String.join(FIELD_SEPARATOR, fields) + ROW_SEPARATOR;
    }

    public String getId() {
        return fields[0];
    }

    public String getGroup() {
        return fields[1];
    }

    public String getCode() {
        return fields[2];
    }

    public String getLabel() {
        return fields[3];
    }

    public String getTitle() {
        return fields[4];
    }

    public String getIconFile() {
        return fields[6];
    }

    public String getAlwaysShow() {
        return fields[7];
    }

    public String getParam01() {
        return fields[8];
    }

    public String getParam02() {
        return fields[9];
    }

    public String getParam03() {
        return fields[10];
    }

    public String getParam04() {
        return fields[11];
    }

    public String getParam05() {
        return fields[12];
    }

    public String getParam06() {
        return fields[13];
    }

    /**
     * Same slot as getParam06: the sixth parameter and the colour are one value.
     */
    public String getColor() {
        return fields[13];
    }

    public String getType() {
        return fields[14];
    }

    /**
     * getDetails, getParameters and getParam01 all return param01; prize and order screens read
     * the same slot under different names.
     */
    public String getDetails() {
        return getParam01();
    }

    public String getDetailsA() {
        return getParam02();
    }

    public String getDetailsB() {
        return getParam03();
    }

    public String getMeta() {
        return getParam04();
    }

    public String getParameters() {
        return getParam01();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole array goes as one string array, keeping the field order above.
        dest.writeStringArray(fields);
    }
}
