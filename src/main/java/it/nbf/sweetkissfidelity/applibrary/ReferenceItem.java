package it.nbf.sweetkissfidelity.applibrary;

/**
 * One row of the reference list (REFERENZELIST): card id, client name, mobile, e-mail and the
 * AD_foglia flag. The last argument is the row type: "S" a reference, "N" the "load more" placeholder.
 */
public class ReferenceItem {

    private String idCard;
    private String description;
    private String cell;
    private String email;
    private String detailFlag;
    private String rowType;

    /**
     * Arguments are stored as given, with no check or default, so a getter returns null when null
     * was passed.
     */
    public ReferenceItem(String idCard, String description, String cell, String email, String detailFlag, String rowType) {
        this.idCard = idCard;
        this.description = description;
        this.cell = cell;
        this.email = email;
        this.detailFlag = detailFlag;
        this.rowType = rowType;
    }

    // "S" = a reference row, "N" = the trailing "load more" row
    public String getKind() {
        return rowType;
    }

    /**
     * Same value as getKind.
     */
    public String getRowType() {
        return rowType;
    }

    // AD_foglia: "0" = the card has its own references, the row opens them
    public String getFlag() {
        return detailFlag;
    }

    /**
     * Same value as getFlag.
     */
    public String getDetailFlag() {
        return detailFlag;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * Same value as getDescription: the client name.
     */
    public String getTitle() {
        return description;
    }

    public String getDescription() {
        return description;
    }

    public String getCell() {
        return cell;
    }

    public String getEmail() {
        return email;
    }
}
