/*
 * Holds one coupon-list row as twenty-three strings stored exactly as passed, with no parsing,
 * defaults or checks, so a null argument comes back as null from its getter. Several getters read
 * the same field under two names, and either name gives the same value for the same row.
 */
package it.nbf.sweetkissfidelity.applibrary;

/**
 * One row of the coupon list (COUPONLIST), in the order of the AD_ tags read by CouponListParser.
 * The last argument is the row type: "S" a coupon, "N" the "load more" placeholder.
 */
public class CouponItem {

    private String code;
    private String title;
    private String subtitle;
    private String barcode;
    private String type;
    /**
     * Both prices stay as text, so any conversion or formatting of the cent amounts is left to the
     * caller.
     */
    private String fullPrice;
    private String discountedPrice;
    private String advertising;
    private String discountPercent;
    private String pickupFrom;
    private String pickupUntil;
    private String validFrom;
    private String validUntil;
    private String postalCode;
    private String city;
    private String province;
    private String description;
    private String pointOfSale;
    private String image;
    private String images;
    private String url;
    private String couponStatus;
    private String rowType;

    /**
     * Every parameter is a String, so two arguments passed in the wrong order still compile and
     * silently land in the wrong fields; the call must follow this exact order.
     */
    public CouponItem(String code, String title, String subtitle, String barcode, String type, String fullPrice, String discountedPrice, String advertising, String discountPercent, String pickupFrom, String pickupUntil, String validFrom, String validUntil, String postalCode, String city, String province, String description, String pointOfSale, String image, String images, String url, String couponStatus, String rowType) {
        this.code = code;
        this.title = title;
        this.subtitle = subtitle;
        this.barcode = barcode;
        this.type = type;
        this.fullPrice = fullPrice;
        this.discountedPrice = discountedPrice;
        this.advertising = advertising;
        this.discountPercent = discountPercent;
        this.pickupFrom = pickupFrom;
        this.pickupUntil = pickupUntil;
        this.validFrom = validFrom;
        this.validUntil = validUntil;
        this.postalCode = postalCode;
        this.city = city;
        this.province = province;
        this.description = description;
        this.pointOfSale = pointOfSale;
        this.image = image;
        this.images = images;
        this.url = url;
        this.couponStatus = couponStatus;
        this.rowType = rowType;
    }

    // "S" = a coupon row, "N" = the trailing "load more" row
    public String getRowType() {
        return rowType;
    }

    /**
     * Returns the row type, not a separate flag, so a coupon row gives "S" and the placeholder row
     * "N", just as getRowType does.
     */
    public String getActiveFlag() {
        return rowType;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getBarcode() {
        return barcode;
    }

    // "P" full and discounted price (cents), "S" percent discount, "A" free offer text
    public String getType() {
        return type;
    }

    /**
     * Reads the same type field as getType, so both give "P", "S" or "A" for the same row.
     */
    public String getCouponType() {
        return type;
    }

    public String getFullPrice() {
        return fullPrice;
    }

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    public String getAdvertising() {
        return advertising;
    }

    // the free offer text shown for type "A"
    public String getOfferText() {
        return advertising;
    }

    public String getDiscountPercent() {
        return discountPercent;
    }

    // last day the coupon can be used (AD_validitautilizzoal)
    public String getValidity() {
        return validUntil;
    }

    /**
     * Same field as getValidity, the last day of use.
     */
    public String getValidUntil() {
        return validUntil;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getImage() {
        return image;
    }

    /**
     * Same image field as getImage; images is a separate field, read only through getImages.
     */
    public String getImageUrl() {
        return image;
    }

    public String getImages() {
        return images;
    }

    public String getDescription() {
        return description;
    }

    public String getPointOfSale() {
        return pointOfSale;
    }

    public String getUrl() {
        return url;
    }

    public String getCouponStatus() {
        return couponStatus;
    }
}
