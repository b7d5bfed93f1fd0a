/*
 * Represents one selectable row of an order shipping list, with a code and two text lines. Its
 * selected flag starts false and is switched by activate and deactivate.
 */
package it.nbf.sweetkissfidelity.applibrary;

public class OrderShippingItem implements ItemList.ListItem {
	String code;
	String text1;
	String text2;
	boolean selected;

	public OrderShippingItem(String code, String text1, String param1
			, String text2, String param2) {
		this.code = code;
		this.text1 = text1;
		this.text2 = text2;
		this.selected = false;
	}

	@Override
	public String getTitle() {
		// These rows have no title, so the method always returns "".
		return "";
	}

	public String getCode() {
		return code;
	}

	public String getText1() {
		return text1;
	}

	public String getText2() {
		return text2;
	}

	public Boolean hasCode() {
		// code must not be null; an empty code means the row carries no code.
		return !this.code.equals("");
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
		return selected;
	}

	// shipping and payment rows are all selectable rows, never section headers
	@Override
	public boolean isSection() {
		return false;
	}
}
