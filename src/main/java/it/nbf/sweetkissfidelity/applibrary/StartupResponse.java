/*
 * Processes a startup reply in a fixed order: it reads the paging counters, then copies dozens of
 * AD_GRAF_ and AD_LOG_ values into the default SharedPreferences, then builds a list of
 * LoginFormEntry rows with a header row wherever the section code changes. Preferences go through
 * the preferencesEditor field, which parseData opens before the first savePreference call and
 * applies once after the last one. The counters, lastSectionCode and items also travel through a
 * Parcel, where each nullable Integer is preceded by a presence byte. getItems hands out the list
 * itself, so callers share it.
 */
package it.nbf.sweetkissfidelity.applibrary;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class StartupResponse extends BaseResponse implements Parcelable {

	/**
	 * Opened in parseData; savePreference writes through it, so it must be set before the first
	 * savePreference call. Nothing reaches the preferences until apply runs.
	 */
	SharedPreferences.Editor preferencesEditor;
	
	private Integer totalRecords;
	private Integer totalBlocks;
	private Integer blockIndex;
	private Integer recordsPerBlock;
	private Integer nextBlock;
	
	/**
	 * Section code of the last row added; parseData uses it to decide when to insert a header row.
	 */
	private String lastSectionCode;
	
	/**
	 * Filled in XML order, header rows included.
	 */
	protected List<LoginFormEntry> items;

	public static final Creator<StartupResponse> CREATOR = new Creator<StartupResponse>() {
		@Override
		public StartupResponse createFromParcel(Parcel in) {
			return new StartupResponse(in);
		}

		@Override
		public StartupResponse[] newArray(int size) {
			return new StartupResponse[size];
		}
	};
	
	/**
	 * Mirrors writeToParcel: for each counter, a byte of 0 means null and any other byte means an
	 * int follows; then come lastSectionCode and the typed list. Reading out of order would
	 * misalign every later value.
	 */
	public StartupResponse(Parcel in) {
		super(in);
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
			blockIndex = null;
		} else {
			blockIndex = in.readInt();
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
		lastSectionCode = in.readString();
		items = in.createTypedArrayList(LoginFormEntry.CREATOR);
	}

	public StartupResponse(Document doc, BaseActivity activity, boolean showErrorMessageBox) {
		super(doc, activity, showErrorMessageBox);
	}

	/**
	 * Adds key and value to the pending edit. Both branches store the same string, since an empty
	 * value is stored as "". A null value throws in value.equals, as does a null editor; either
	 * exception is logged through CrashLog and that key is left out of the edit, so the remaining
	 * keys are still saved.
	 */
	private void savePreference(String key, String value) {
		
		try {
			if (!value.equals("")) {
				preferencesEditor.putString(key, value);
			} else {
				preferencesEditor.putString(key, "");
			}
		}
		catch (Exception ex) {
			CrashLog.logException("SP_StartupResponseClass", ex);
		}
	}
	
	/**
	 * Defaults: zero counters, nextBlock 1, no section seen yet and an empty LinkedList.
	 */
	@Override
	public void initState(Activity activity) {
		totalRecords = 0;
		totalBlocks = 0;
		blockIndex = 0;
		recordsPerBlock = 0;
		nextBlock = 1;
		
		lastSectionCode = "";
		items = new LinkedList<LoginFormEntry>();
	}
	
	@Override
	protected void parseData(XmlReader xmlReader, Element destination) {
		
		// Counters are parsed before any preference is touched, so a non-numeric count throws
		// NumberFormatException and leaves SharedPreferences unchanged.
		totalRecords = Integer.parseInt(xmlReader.getValue(destination, "AD_numrecordtot"));
		totalBlocks = Integer.parseInt(xmlReader.getValue(destination, "AD_numblocchitot"));
		blockIndex = Integer.parseInt(xmlReader.getValue(destination, "AD_numblocco"));
		recordsPerBlock = Integer.parseInt(xmlReader.getValue(destination, "AD_numrecordblocco"));
		// Example: blockIndex 0 gives nextBlock 1.
		nextBlock = blockIndex + 1;
		
		// Created here only to obtain the preference key of its splash logo below.
		ImageHandler imageHandler = new ImageHandler(getActivity());

		// Starts one batch of edits on the default preferences; every put below stays pending
		// until apply.
		preferencesEditor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
		
		// Each AD_GRAF_ tag is stored under its name with AD_GRAF_ replaced by pref_; for example
		// AD_GRAF_c01 is stored as pref_c01.
		savePreference("pref_c01", xmlReader.getValue(destination, "AD_GRAF_c01"));
		savePreference("pref_fc01", xmlReader.getValue(destination, "AD_GRAF_fc01"));
		savePreference("pref_bc01", xmlReader.getValue(destination, "AD_GRAF_bc01"));
		savePreference("pref_sd01", xmlReader.getValue(destination, "AD_GRAF_sd01"));
		savePreference("pref_c02", xmlReader.getValue(destination, "AD_GRAF_c02"));
		savePreference("pref_fc02", xmlReader.getValue(destination, "AD_GRAF_fc02"));
		savePreference("pref_bc02", xmlReader.getValue(destination, "AD_GRAF_bc02"));
		savePreference("pref_c03", xmlReader.getValue(destination, "AD_GRAF_c03"));
		savePreference("pref_fc03", xmlReader.getValue(destination, "AD_GRAF_fc03"));
		savePreference("pref_cc03", xmlReader.getValue(destination, "AD_GRAF_cc03"));
		savePreference("pref_cfc03", xmlReader.getValue(destination, "AD_GRAF_cfc03"));
		savePreference("pref_cbc03", xmlReader.getValue(destination, "AD_GRAF_cbc03"));
		savePreference("pref_scc03", xmlReader.getValue(destination, "AD_GRAF_scc03"));
		savePreference("pref_sca03", xmlReader.getValue(destination, "AD_GRAF_sca03"));
		savePreference("pref_ca03", xmlReader.getValue(destination, "AD_GRAF_ca03"));
		savePreference("pref_hbg03", xmlReader.getValue(destination, "AD_GRAF_hbg03"));
		savePreference("pref_lv03", xmlReader.getValue(destination, "AD_GRAF_lv03"));
		savePreference("pref_lvc03", xmlReader.getValue(destination, "AD_GRAF_lvc03"));
		savePreference("pref_lva03", xmlReader.getValue(destination, "AD_GRAF_lva03"));
		savePreference("pref_ta03", xmlReader.getValue(destination, "AD_GRAF_ta03"));
		savePreference("pref_tad03", xmlReader.getValue(destination, "AD_GRAF_tad03"));
		savePreference("pref_c04", xmlReader.getValue(destination, "AD_GRAF_c04"));
		savePreference("pref_fc04", xmlReader.getValue(destination, "AD_GRAF_fc04"));

		// Written directly rather than through savePreference, so this put is outside the try; if
		// it throws, the exception leaves parseData before apply and none of the pending puts are
		// stored.
		preferencesEditor.putString(imageHandler.splashLogo.getPrefKey(), xmlReader.getValue(destination, "AD_GRAF_bg04"));
	
		savePreference("pref_sd04", xmlReader.getValue(destination, "AD_GRAF_sd04"));
		savePreference("pref_c05", xmlReader.getValue(destination, "AD_GRAF_c05"));
		savePreference("pref_fc05", xmlReader.getValue(destination, "AD_GRAF_fc05"));
		savePreference("pref_bc05", xmlReader.getValue(destination, "AD_GRAF_bc05"));
		savePreference("pref_cc05", xmlReader.getValue(destination, "AD_GRAF_cc05"));
		savePreference("pref_cfc05", xmlReader.getValue(destination, "AD_GRAF_cfc05"));
		savePreference("pref_cbc05", xmlReader.getValue(destination, "AD_GRAF_cbc05"));
		savePreference("pref_sd05", xmlReader.getValue(destination, "AD_GRAF_sd05"));
		savePreference("pref_bgb06", xmlReader.getValue(destination, "AD_GRAF_bgb06"));
		savePreference("pref_tb06", xmlReader.getValue(destination, "AD_GRAF_tb06"));
		savePreference("pref_cb06", xmlReader.getValue(destination, "AD_GRAF_cb06"));
		savePreference("pref_bgb07", xmlReader.getValue(destination, "AD_GRAF_bgb07"));
		savePreference("pref_tb07", xmlReader.getValue(destination, "AD_GRAF_tb07"));
		savePreference("pref_cb07", xmlReader.getValue(destination, "AD_GRAF_cb07"));
		savePreference("pref_bgb08", xmlReader.getValue(destination, "AD_GRAF_bgb08"));
		savePreference("pref_tb08", xmlReader.getValue(destination, "AD_GRAF_tb08"));
		savePreference("pref_cb08",xmlReader.getValue(destination, "AD_GRAF_cb08"));
		savePreference("pref_bgb09", xmlReader.getValue(destination, "AD_GRAF_bgb09"));
		savePreference("pref_tb09", xmlReader.getValue(destination, "AD_GRAF_tb09"));
		savePreference("pref_cb09", xmlReader.getValue(destination, "AD_GRAF_cb09"));
		savePreference("pref_aic10", xmlReader.getValue(destination, "AD_GRAF_aic10"));
		savePreference("pref_ais10", xmlReader.getValue(destination, "AD_GRAF_ais10"));
		savePreference("pref_c11", xmlReader.getValue(destination, "AD_GRAF_c11"));
		savePreference("pref_fc11", xmlReader.getValue(destination, "AD_GRAF_fc11"));
		
		// AD_LOG_ tags keep their name with AD_ replaced by pref_; for example AD_LOG_login_tipo
		// is stored as pref_LOG_login_tipo.
		savePreference("pref_LOG_login_tipo", xmlReader.getValue(destination, "AD_LOG_login_tipo"));
		savePreference("pref_LOG_login_placeholder", xmlReader.getValue(destination, "AD_LOG_login_placeholder"));
		savePreference("pref_LOG_password_tipo", xmlReader.getValue(destination, "AD_LOG_password_tipo"));
		savePreference("pref_LOG_password_placeholder", xmlReader.getValue(destination, "AD_LOG_password_placeholder"));
		savePreference("pref_LOG_accedi_titolo", xmlReader.getValue(destination, "AD_LOG_accedi_titolo"));
		savePreference("pref_LOG_forgotpwd_attivo", xmlReader.getValue(destination, "AD_LOG_forgotpwd_attivo"));
		savePreference("pref_LOG_forgotpwd_titolo", xmlReader.getValue(destination, "AD_LOG_forgotpwd_titolo"));
		savePreference("pref_LOG_forgotpwd_tipo", xmlReader.getValue(destination, "AD_LOG_forgotpwd_tipo"));
		savePreference("pref_LOG_forgotpwd_messaggio01", xmlReader.getValue(destination, "AD_LOG_forgotpwd_messaggio01"));
		savePreference("pref_LOG_forgotpwd_messaggio02", xmlReader.getValue(destination, "AD_LOG_forgotpwd_messaggio02"));
		savePreference("pref_LOG_forgotpwd_placeholder", xmlReader.getValue(destination, "AD_LOG_forgotpwd_placeholder"));

		// apply updates the in-memory preferences at once and writes them to disk in the
		// background, so code that runs after parseData already sees the new values.
		preferencesEditor.apply();

		LoginFormEntry entry;

		NodeList entryList = destination.getElementsByTagName("AD_ArrayOf_loginlist"); 
		// A reply without the array element gives an empty list.
		if (entryList.getLength() > 0 && entryList.item(0).hasChildNodes()) {
			Node n = entryList.item(0).getFirstChild();
			while (n != null) {
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) n;
					if (!xmlReader.getValue(e, "AD_codice").equals("")) {
						// Unlike the form lists, a header here needs only a non-empty section
						// code; the title may be empty.
						if (!xmlReader.getValue(e, "AD_sezcodice").equals("")) {
							// a new section starts: add its header row first
							if (!lastSectionCode.equals(xmlReader.getValue(e, "AD_sezcodice"))) {
								// Header row: section code and title with every other field empty
								// and "N" last; item rows below pass "S".
								entry = new LoginFormEntry(
										xmlReader.getValue(e, "AD_sezcodice"),
										xmlReader.getValue(e, "AD_seztitolo"),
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
										"N");
								items.add(entry);
							}
						}
						// The item row copies the section data, the code, two titles, the icon,
						// the offline value and five parameters.
						entry = new LoginFormEntry(
								xmlReader.getValue(e, "AD_sezcodice"),
								xmlReader.getValue(e, "AD_seztitolo"),
								xmlReader.getValue(e, "AD_codice"),
								xmlReader.getValue(e, "AD_titolo1"),
								xmlReader.getValue(e, "AD_titolo2"),
								xmlReader.getValue(e, "AD_icona"),
								xmlReader.getValue(e, "AD_offline"),
								xmlReader.getValue(e, "AD_param01"),
								xmlReader.getValue(e, "AD_param02"),
								xmlReader.getValue(e, "AD_param03"),
								xmlReader.getValue(e, "AD_param04"),
								xmlReader.getValue(e, "AD_param05"),
								"S");
						items.add(entry);
						// Codes A, A, B give header A, item, item, header B, item. A child without
						// a section code resets this to "", so the next A child gets a fresh
						// header.
						lastSectionCode = xmlReader.getValue(e, "AD_sezcodice");
					}
				}
				n = n.getNextSibling();
			}
		}
	}

	/**
	 * 0 means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns the live list, not a copy; a caller's changes show up here and in a later
	 * writeToParcel.
	 */
	public List<LoginFormEntry> getItems() {
		return items;
	}
	/**
	 * Each counter is written as byte 0 when null, or as byte 1 followed by its int; the Parcel
	 * constructor reads in the same order after super.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		if (totalRecords == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(totalRecords);
		}		if (totalBlocks == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(totalBlocks);
		}		if (blockIndex == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(blockIndex);
		}		if (recordsPerBlock == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(recordsPerBlock);
		}		if (nextBlock == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeInt(nextBlock);
		}
		dest.writeString(lastSectionCode);
		// Written as a typed list so that the Parcel constructor can rebuild it through
		// LoginFormEntry.CREATOR.
		dest.writeTypedList(items);
	}
}
