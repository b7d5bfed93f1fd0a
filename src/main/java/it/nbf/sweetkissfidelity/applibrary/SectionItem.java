/*
 * Represents a list row that is either a section header (rowType "S") or a normal row. Each row
 * carries a section code and title, a row code, text, a parameter and a selection flag. It is
 * Parcelable, so rows can be written to and rebuilt from a Parcel.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcel;
import android.os.Parcelable;

public class SectionItem implements ItemList.ListItem, Parcelable {
	String sectionCode;
	String sectionTitle;
	String code;
	String text;
	String param;
	Boolean selected;
	/**
	 * "S" marks a section header; any other value, "N" by default, marks a normal row.
	 */
	String rowType;
	
	public SectionItem() {
		this.sectionCode = "";
		this.sectionTitle = "";
		this.code = "";
		this.text = "";
		this.param = "";
		this.rowType = "N";
		this.selected = false;
	}
	
	/**
	 * Reads the fields in the exact order writeToParcel writes them; the defaults above are
	 * overwritten at once.
	 */
	protected SectionItem(Parcel in) {
		this.sectionCode = "";
		this.sectionTitle = "";
		this.code = "";
		this.text = "";
		this.param = "";
		this.rowType = "N";
		this.selected = false;
		
		this.sectionCode = in.readString();
		this.sectionTitle = in.readString();
		this.code = in.readString();
		this.text = in.readString();
		this.param = in.readString();
		this.rowType = in.readString();
		byte selByte = in.readByte();
		// Decodes the tri-state flag: 0 means null, 1 means true and 2 means false.
		this.selected = (selByte == 0 ? null : (selByte == 1));
	}
	
	public SectionItem(String sectionCode, String sectionTitle, String code, String text, String param, String rowType) {
		this.sectionCode = sectionCode;
		this.sectionTitle = sectionTitle;
		this.code = code;
		this.text = text;
		this.param = param;
		this.rowType = rowType;
		this.selected = false;
	}

	@Override
	public String getTitle() {
		// Returns the section code, not the section title, as the row's title.
		return sectionCode;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}
	
	public String getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
	
	public Boolean hasCode() {
		return !this.getCode().equals("");
	}

	public boolean isSection() {
		return rowType.equals("S");
	}
	
	@Override
	public void activate() {
		selected = true;
	}

	@Override
	public void deactivate() {
		selected = false;
		
	}
	
	public boolean isSelected() {
		// Unboxes selected. The constructors, activate and deactivate never leave it null.
		return selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(sectionCode);
		dest.writeString(this.sectionTitle);
		dest.writeString(this.code);
		dest.writeString(this.text);
		dest.writeString(this.param);
		dest.writeString(this.rowType);
        // Encodes the flag as null→0, true→1, false→2, matching the decode in the Parcel
        // constructor.
        dest.writeByte((byte)(selected == null ? 0 : (selected?1:2)));
	}

	/**
	 * Rebuilds items through the Parcel constructor.
	 */
	public static final Creator<SectionItem> CREATOR = new Creator<SectionItem>() {
        @Override
        public SectionItem createFromParcel(Parcel in) {
            return new SectionItem(in);
        }

        @Override
        public SectionItem[] newArray(int size) {
            return new SectionItem[size];
        }
    };
}
