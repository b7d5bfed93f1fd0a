package it.nbf.sweetkissfidelity.applibrary;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One prize of the PREMIOLIST reply (tags AD_codice, AD_descr, AD_punti, AD_titolo, AD_descrizione,
 * AD_puntirichiesti, AD_immagine, AD_immagini, AD_flagnote, AD_note, AD_azione). The last argument
 * is the row type: "S" a prize, "N" the "load more" placeholder.
 */
public class PremioItem implements Parcelable {

    private String code;
    private String descr;
    private String points;
    private String title;
    private String description;
    private String pointsRequired;
    private String imageUrl;
    private String images;
    private String noteFlag;
    private String notes;
    private String actionCode;
    private String rowType;

    /**
     * Arguments follow the tag order in the class comment. Values are stored as given, null
     * included.
     */
    public PremioItem(String code, String descr, String points, String title, String description, String pointsRequired, String imageUrl, String images, String noteFlag, String notes, String actionCode, String rowType) {
        this.code = code;
        this.descr = descr;
        this.points = points;
        this.title = title;
        this.description = description;
        this.pointsRequired = pointsRequired;
        this.imageUrl = imageUrl;
        this.images = images;
        this.noteFlag = noteFlag;
        this.notes = notes;
        this.actionCode = actionCode;
        this.rowType = rowType;
    }

    /**
     * Reads the twelve strings in writeToParcel's order. Both must change together, or every later
     * field shifts.
     */
    protected PremioItem(Parcel in) {
        code = in.readString();
        descr = in.readString();
        points = in.readString();
        title = in.readString();
        description = in.readString();
        pointsRequired = in.readString();
        imageUrl = in.readString();
        images = in.readString();
        noteFlag = in.readString();
        notes = in.readString();
        actionCode = in.readString();
        rowType = in.readString();
    }

    /**
     * Android finds this static field by the name CREATOR when unparcelling.
     */
    public static final Parcelable.Creator<PremioItem> CREATOR = new Parcelable.Creator<PremioItem>() {
        @Override
        public PremioItem createFromParcel(Parcel in) {
            return new PremioItem(in);
        }

        @Override
        public PremioItem[] newArray(int size) {
            return new PremioItem[size];
        }
    };

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the parcel constructor.
        out.writeString(code);
        out.writeString(descr);
        out.writeString(points);
        out.writeString(title);
        out.writeString(description);
        out.writeString(pointsRequired);
        out.writeString(imageUrl);
        out.writeString(images);
        out.writeString(noteFlag);
        out.writeString(notes);
        out.writeString(actionCode);
        out.writeString(rowType);
    }

    // "S" = a prize, "N" = the trailing "load more" row
    public String getType() {
        // getRowType returns the same value.
        return rowType;
    }

    public String getRowType() {
        return rowType;
    }

    // sent as v01 of RICHIEDIPREMIO
    public String getCode() {
        return code;
    }

    // list row text
    public String getDescr() {
        return descr;
    }

    // list row points
    public String getPoints() {
        return points;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPointsRequired() {
        return pointsRequired;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    // detail images, "|"-separated
    public String getImages() {
        return images;
    }

    // "S" = the request takes a note
    public String getNoteFlag() {
        return noteFlag;
    }

    // predefined notes, "|" or ";-;"-separated
    public String getNotes() {
        return notes;
    }

    // "S" = the prize can be requested
    public String getActionCode() {
        return actionCode;
    }
}
