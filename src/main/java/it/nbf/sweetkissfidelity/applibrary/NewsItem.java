package it.nbf.sweetkissfidelity.applibrary;

/**
 * One news row: source type (AD_tipo), code (AD_codice), title, description, image url and link.
 * Row type "S" is a news item; "N" is the trailing "load more" row.
 */
public class NewsItem {

    private String type;
    private String id;
    private String title;
    private String description;
    private String imageUrl;
    private String link;
    private String rowType;

    public NewsItem(String type, String id, String title, String description, String imageUrl, String link, String rowType) {
        this.type = type;
        this.id = id;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.link = link;
        this.rowType = rowType;
    }

    // source type "01".."26"
    public String getType() {
        return type;
    }

    /**
     * Same value as getType.
     */
    public String getSourceType() {
        return type;
    }

    /**
     * Same value as getType.
     */
    public String getSourceCode() {
        return type;
    }

    // news code; for social sources the post/event id
    public String getId() {
        return id;
    }

    /**
     * Same value as getId.
     */
    public String getNewsId() {
        return id;
    }

    /**
     * Same value as getId.
     */
    public String getExternalId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Same value as getImageUrl.
     */
    public String getPreferenceValue() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    public String getRowType() {
        return rowType;
    }

    // "" for a news row; the row type for any other row, which is shown as a centred title only
    public String getHeader() {
        // rowType must not be null, or equals throws NullPointerException. For example, "S" gives
        // "" and "N" gives "N".
        return rowType.equals("S") ? "" : rowType;
    }
}
