/*
 * Supplies SectionResponse, through getItemTagName, with the tag AD_ArrayOf_orderdatelist; all
 * parsing is left to the superclass.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;

import org.w3c.dom.Document;

public class OrderDateList extends SectionResponse {

	public OrderDateList(Document doc, Activity activity) {
		super(doc, activity);
	}

	@Override
	protected String getItemTagName() {
		return "AD_ArrayOf_orderdatelist";
	}
}
