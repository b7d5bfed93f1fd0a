/*
 * Represents one row of an order list: either a section header or a product line with a code, two
 * text and parameter pairs, a price string and a quantity the user changes. Rows plug into
 * ItemList through ListItem, where isSection tells headers from products. Rows are passed between
 * components as a Parcelable. The price string becomes a BigInteger for totals and display text
 * through AppUtility.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigInteger;

public class OrderItem implements ItemList.ListItem, Parcelable {
    String sectionCode;
    String sectionTitle;
    String code;
    String text1;
    String param1;
    String text2;
    String param2;
    String price;
    String rowType;

    /**
     * Wrapped Boolean so that a null value can round-trip through the parcel.
     */
    Boolean header;

    /**
     * Never negative: it starts at 0 and decrementQuantity stops at 0.
     */
    private int quantity;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * one method but not the other shifts every later value.
     */
    protected OrderItem(Parcel parcel) {
        sectionCode = parcel.readString();
        sectionTitle = parcel.readString();
        code = parcel.readString();
        text1 = parcel.readString();
        param1 = parcel.readString();
        text2 = parcel.readString();
        param2 = parcel.readString();
        price = parcel.readString();
        rowType = parcel.readString();
        byte tmpHeader = parcel.readByte();
        // Byte 0 restores null and 1 restores true. Any other value, such as the 2 written for
        // false, gives false.
        header = tmpHeader == 0 ? null : tmpHeader == 1;
        quantity = parcel.readInt();
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel in) {
            return new OrderItem(in);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    /**
     * Builds a section header row with only the section code and title set. The empty price counts
     * as zero in totals, and quantity starts at 0.
     */
    public OrderItem(String sectionCode, String sectionTitle) {
        this.sectionCode = sectionCode;
        this.sectionTitle = sectionTitle;
        code = "";
        text1 = "";
        param1 = "";
        text2 = "";
        param2 = "";
        price = "";
        rowType = "S";
        quantity = 0;
        header = true;
    }

    /**
     * Builds a product row with header set to false and quantity 0.
     */
    public OrderItem(String sectionCode, String sectionTitle, String code, String text1, String param1, String text2, String param2, String price, String rowType) {
        this.sectionCode = sectionCode;
        this.sectionTitle = sectionTitle;
        this.code = code;
        this.text1 = text1;
        this.param1 = param1;
        this.text2 = text2;
        this.param2 = param2;
        this.price = price;
        this.rowType = rowType;
        quantity = 0;
        header = false;
    }

    public String getCode() {
        return code;
    }

    public void incrementQuantity() {
        ++quantity;
    }
    public void decrementQuantity() {
        if( quantity > 0)
            --quantity;
    }

    /**
     * An empty price counts as 0. Any other value must be a plain integer string, or the
     * BigInteger constructor throws NumberFormatException; for example, "250" gives 250.
     */
    public BigInteger getPriceValue() {
        if( price.equals("") )
            return BigInteger.valueOf(0);
        else
            return new BigInteger(price);
    }

    public String getFormattedPrice() {
        return AppUtility.formatCents(price);
    }

    public int getQuantity() { return quantity; }
    public String getQuantityText() { return Integer.toString(quantity); }
    public String getText1() {
        return text1;
    }

    public String getText2() {
        return text2;
    }

    public String getSectionTitle() { return sectionTitle; }

    public Boolean getHeader() { return header; }

    /**
     * True only for rows built by the two-argument constructor, or restored from a parcel of such
     * a row.
     */
    @Override
    public boolean isSection() {
        return header;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void activate() {/* vuoto */}

    @Override
    public void deactivate() {/* vuoto */}

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(sectionCode);
        parcel.writeString(sectionTitle);
        parcel.writeString(code);
        parcel.writeString(text1);
        parcel.writeString(param1);
        parcel.writeString(text2);
        parcel.writeString(param2);
        parcel.writeString(price);
        parcel.writeString(rowType);
        // Encodes the three states of header as 0 for null, 1 for true and 2 for false, matching
        // the read in the parcel constructor.
        parcel.writeByte((byte) (header == null ? 0 : header ? 1 : 2));
        parcel.writeInt(quantity);
    }

    /**
     * Header rows have an empty code, so their title is empty.
     */
    @Override public String getTitle() {
        return getCode();
    }
}
