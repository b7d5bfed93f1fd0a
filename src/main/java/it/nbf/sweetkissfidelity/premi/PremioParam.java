/*
 * A Parcelable bundle of configuration and state that the prize screens pass to each other through
 * intent extras. It is built either from a cache entry's pipe-separated fields or with empty
 * defaults. It carries titles, hint, label and note prefix, filter codes and labels, the points
 * type, the note-hidden flag, the chosen note text, and the balance captured when it was built.
 * Getters return the configured text or a string resource when that text is empty. The static
 * helpers decide, per points type, whether a prize row shows an image or can be opened.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package it.nbf.sweetkissfidelity.premi;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import it.nbf.sweetkissfidelity.R;
import it.nbf.sweetkissfidelity.applibrary.PremioItem;
import it.nbf.sweetkissfidelity.applibrary.CacheItem;
import it.nbf.sweetkissfidelity.applibrary.AppUtility;
import it.nbf.sweetkissfidelity.applibrary.CrashLog;
import it.nbf.sweetkissfidelity.FidelityBaseActivity;

public class PremioParam implements Parcelable {
    /**
     * Extra keys used by all prize screens for this param, the selected PremioItem and the host
     * response.
     */
    public static String EXTRA_PARAM   = "PREMI_PARAM";
    public static String EXTRA_PREMIO  = "PREMI_PREMIOITEM";
    public static String EXTRA_ESITO   = "PREMI_ESITORICHIESTA";
    
    /**
     * Android uses CREATOR to rebuild instances from a Parcel, for example when an intent extra is
     * read.
     */
    public static final Creator<PremioParam> CREATOR = new Creator<PremioParam>() {
        @Override
        public PremioParam createFromParcel(Parcel in) {
            return new PremioParam(in);
        }

        @Override
        public PremioParam[] newArray(int size) {
            return new PremioParam[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Default state: every text is empty so the getters fall back to resources, notes are hidden,
     * and filterCodes and filterLabels stay null, which writeStringArray and createStringArray
     * carry through a parcel as null.
     */
    public PremioParam(Activity activity) {
        this.premioCode         = "";
        this.descrPremio        = "";
        this.titleNote          = "";
        this.hintNote           = "";
        this.titleNoteList      = "";
        this.labelNote          = "";
        this.prefixNote         = "";
        this.prefixSaved        = "";
        this.puntiType          = "";
        this.noteHidden         = true;
        this.noteText           = "";
        // The current value is captured here so that isBalanceChanged can compare it later.
        this.initialBalance     = AppUtility.getFormattedBalance(activity);
    }

    
    /**
     * The details field holds six values separated by a literal pipe (escaped because it is a
     * regex): description, note title, hint, note-list title, note label and note prefix, in that
     * order.
     */
    public PremioParam(CacheItem cacheItem, Activity activity) {
        try {
            this.premioCode     = cacheItem.getCode();
            String cacheValue = cacheItem.getDetails();
            String[] split = AppUtility.splitPadded(cacheValue, "\\|", 6);
            this.descrPremio        = split[0];
            this.titleNote          = split[1];
            this.hintNote           = split[2];
            this.titleNoteList      = split[3];
            this.labelNote          = split[4];
            this.prefixNote         = split[5];
            this.prefixSaved        = this.prefixNote;
            cacheValue = cacheItem.getDetailsA();
            this.filterCodes        = AppUtility.splitPadded(cacheValue, "\\|", 0);
            cacheValue = cacheItem.getDetailsB();
            this.filterLabels       = AppUtility.splitPadded(cacheValue, "\\|", 0);
            cacheValue = cacheItem.getMeta();
            split = AppUtility.splitPadded(cacheValue, "\\|", 2);
            // The points type comes from the first meta value; normalizeCode turns anything other
            // than 01, 02 or 03 into 01.
            this.puntiType          = normalizeCode(split[0]);
            // "S" in either case hides the note line; any other value, including empty, shows it.
            this.noteHidden         = split[1].toUpperCase().equals("S");
            this.noteText           = "";
            this.initialBalance     = AppUtility.getFormattedBalance(activity);
        }
        catch (Exception e) {
            // If a step throws, the exception is logged and the fields not yet assigned keep their
            // Java defaults: null strings and false.
            CrashLog.logException("SP_PremiParamClass", e);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
     * changing both.
     */
    protected PremioParam(Parcel in) {
        premioCode = in.readString();
        descrPremio = in.readString();
        titleNote = in.readString();
        hintNote = in.readString();
        titleNoteList = in.readString();
        labelNote = in.readString();
        prefixNote = in.readString();
        prefixSaved = in.readString();
        puntiType = in.readString();
        filterCodes = in.createStringArray();
        filterLabels = in.createStringArray();
        // The boolean travels as one byte, and any nonzero value means true.
        noteHidden = in.readByte() != 0;
        initialBalance = in.readString();
        noteText = in.readString();
    }
    
    private String premioCode;
    private String descrPremio;
    private String titleNote;
    private String hintNote;
    private String titleNoteList;
    private String labelNote;
    private String prefixNote;
    private String prefixSaved;
    private String puntiType;
    private String[] filterCodes;
    private String[] filterLabels;
    private boolean noteHidden;
    private String initialBalance;
    private String noteText;

    public String[] getFilterCodes() { return filterCodes; }
    public String[] getFilterLabels() { return filterLabels; }
    public boolean isNoteHidden() { return noteHidden; }
    public String getPremioCode() { return premioCode; }
    public String getNoteText() { return noteText; }

    public PremioParam clearNoteText() {
        this.noteText = "";
        return this;
    }

    /**
     * Falls back to the prize code when no description was configured.
     */
    public String getDescription(){
        if(!descrPremio.equals("")){
            return descrPremio;
        }
        else{
            return getPremioCode();
        }
    }

    public String getTitleEsito(FidelityBaseActivity activity) {
        return activity.getResources().getString(R.string.title_esito);
    }

    public String getTitleNote(FidelityBaseActivity activity) {
        if (!titleNote.equals(""))
            return titleNote;
        else
            return activity.getResources().getString(R.string.title_note);
    }

    public String getTitleNoteList(FidelityBaseActivity activity) {
        if (!titleNoteList.equals(""))
            return titleNoteList;
        else
            return activity.getResources().getString(R.string.title_note);
    }
    
    public String getTitleRiepilogo(FidelityBaseActivity activity) {
        return activity.getResources().getString(R.string.title_riepilogo);
    }
    
    public String getNotePrefix(FidelityBaseActivity activity) {
        return this.buildNotePrefix(activity);
    }

    public String getNoteHint(FidelityBaseActivity activity) {
        if (!hintNote.equals(""))
            return hintNote;
        else
            return activity.getResources().getString(R.string.lbl_inseriscinote);
    }

    public String getNoteLabel(FidelityBaseActivity activity) {
        if (!labelNote.equals(""))
            return labelNote;
        else
            return activity.getResources().getString(R.string.lbl_note);
    }
    
    public void setNoteText(String noteText) {
        this.noteText = noteText;
    }

    // Only type "03" counts as credit
    public boolean isCredit() {
        String creditType = getPuntiType();
        switch (creditType) {
            case "03":
                return true;
            case "01":
            case "02":
            default:
                return false;
        }
    }
    
    public String getPuntiType() {
        return this.puntiType;
    }
    
    // Unknown types fall back to "01"
    private static String normalizeCode(String puntiType) {
        switch (puntiType) {
            case "01":
            case "02":
            case "03":
                return puntiType;
            default:
                return "01";
        }
    }
    
    /**
     * Types 02 and 03 show an image only when the item has a non-empty image URL; type 01 and
     * unknown types never do.
     */
    public static boolean hasImage(String puntiType, PremioItem item) {
        switch (puntiType) {
            case "02":
            case "03":
                return !item.getImageUrl().equals("");
            case "01":
                return false;
            default:
                return false;
        }
    }
    
    /**
     * Only type 01 rows can be opened, and only when the item's note flag is not "N": flag "S" or
     * "" opens, while types 02 and 03 never open.
     */
    public static boolean isOpenable(String puntiType, PremioItem item) {
        switch (puntiType) {
            case "01":
                return !item.getNoteFlag().equals("N");
            case "02":
            case "03":
                return false;
            default:
                return false;
        }
    }
    
    /**
     * Every prize screen calls this. When the intent has no param, the new one reads
     * initialBalance at this moment instead of at the start of the flow.
     */
    public static PremioParam getOrCreate(Activity activity) {
        PremioParam param = activity.getIntent().getParcelableExtra(PremioParam.EXTRA_PARAM);
        if (param == null)
            param = new PremioParam(activity);
        return param;
    }

    public boolean needsNote(PremioItem item) {
        // A note has to be typed when the item has no predefined notes, its flag is "S", and
        // noteHidden is false.
        return (item.getNotes().equals("") && item.getNoteFlag().equals("S") && !isNoteHidden());
    }

    /**
     * True when the item has predefined notes and flag "S", regardless of noteHidden; it cannot be
     * true together with needsNote, because one requires empty notes and the other non-empty
     * notes.
     */
    public boolean hasNote(PremioItem item) {
        return (!item.getNotes().equals("") && item.getNoteFlag().equals("S"));
    }

    /**
     * Compares formatted strings, so any difference in the text counts as a change: "10,00"
     * against "12,50" gives true.
     */
    public boolean isBalanceChanged(Activity activity) {
        String currentBalance = AppUtility.getFormattedBalance(activity);
        return (!currentBalance.equals(this.initialBalance));
    }

    /**
     * The configured prefix or the lbl_note resource, always followed by ": "; callers then add a
     * space and the note text.
     */
    public String buildNotePrefix(FidelityBaseActivity activity) {
        if (!prefixNote.equals(""))
            return prefixNote + ": ";
        else
            return activity.getResources().getString(R.string.lbl_note) + ": ";
    }

    /**
     * The field order must match the Parcel constructor exactly.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(premioCode);
        dest.writeString(descrPremio);
        dest.writeString(titleNote);
        dest.writeString(hintNote);
        dest.writeString(titleNoteList);
        dest.writeString(labelNote);
        dest.writeString(prefixNote);
        dest.writeString(prefixSaved);
        dest.writeString(puntiType);
        dest.writeStringArray(filterCodes);
        dest.writeStringArray(filterLabels);
        dest.writeByte((byte) (noteHidden ? 1 : 0));
        dest.writeString(initialBalance);
        dest.writeString(noteText);
    }
}
