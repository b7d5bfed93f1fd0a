/*
 * Holds one point-of-sale row as thirty-six strings stored as passed, and derives two things from
 * them. getRouteAddress joins the street with the non-empty postal code, city, province and
 * country. prepare splits the four style strings into per-line size, bold, colour and alignment
 * arrays, which the text-style getters read. Those arrays are filled only by prepare, so until it
 * runs the style getters return 0, false and the empty string.
 */
package it.nbf.sweetkissfidelity.applibrary;

/**
 * One point of sale of the PDVLIST reply, in the order of the AD_ tags read by PdvListHandler
 * (AD_rigatestoNN/AD_rigaparamNN are the four display lines and their style). The last argument
 * is the row type: "S" a point of sale, "N" the "load more" placeholder.
 */
public class PdvItem {

    private String id;
    private String businessName;
    private String address;
    private String postalCode;
    private String city;
    private String province;
    private String country;
    private String phone;
    private String fax;
    private String email;
    private String vatNumber;
    private String description;
    private String latitude;
    private String longitude;
    private String url;
    private String facebook;
    private String twitter;
    private String instagram;
    private String youtube;
    private String pinterest;
    private String whatsapp;
    private String preference;
    private String image;
    private String images;
    private String gallery;
    private String pc01;
    private String idCard;
    private String textOne;
    private String paramOne;
    private String textTwo;
    private String paramTwo;
    private String textThree;
    private String paramThree;
    private String textFour;
    private String paramFour;
    private String rowType;

    /**
     * All thirty-six parameters are Strings, so the call must follow this exact order; a swap
     * compiles and puts values in the wrong fields.
     */
    public PdvItem(String id, String businessName, String address, String postalCode, String city, String province, String country, String phone, String fax, String email, String vatNumber, String description, String latitude, String longitude, String url, String facebook, String twitter, String instagram, String youtube, String pinterest, String whatsapp, String preference, String image, String images, String gallery, String pc01, String idCard, String textOne, String paramOne, String textTwo, String paramTwo, String textThree, String paramThree, String textFour, String paramFour, String rowType) {
        this.id = id;
        this.businessName = businessName;
        this.address = address;
        this.postalCode = postalCode;
        this.city = city;
        this.province = province;
        this.country = country;
        this.phone = phone;
        this.fax = fax;
        this.email = email;
        this.vatNumber = vatNumber;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
        this.url = url;
        this.facebook = facebook;
        this.twitter = twitter;
        this.instagram = instagram;
        this.youtube = youtube;
        this.pinterest = pinterest;
        this.whatsapp = whatsapp;
        this.preference = preference;
        this.image = image;
        this.images = images;
        this.gallery = gallery;
        this.pc01 = pc01;
        this.idCard = idCard;
        this.textOne = textOne;
        this.paramOne = paramOne;
        this.textTwo = textTwo;
        this.paramTwo = paramTwo;
        this.textThree = textThree;
        this.paramThree = paramThree;
        this.textFour = textFour;
        this.paramFour = paramFour;
        this.rowType = rowType;
    }

    // "S" = a point of sale, "N" = the trailing "load more" row
    public String getType() {
        // Returns the row type field, the same value as getRowType.
        return rowType;
    }

    public String getRowType() {
        return rowType;
    }

    public String getId() {
        return id;
    }

    public String getBusinessName() {
        return businessName;
    }

    public String getAddress() {
        return address;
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

    public String getCountry() {
        return country;
    }

    public String getPhone() {
        return phone;
    }

    public String getFax() {
        return fax;
    }

    public String getEmail() {
        return email;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Same value as getTextThree.
     */
    public String getTextLine03() {
        return textThree;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getUrl() {
        return url;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getYoutube() {
        return youtube;
    }

    public String getPinterest() {
        return pinterest;
    }

    public String getWhatsapp() {
        return whatsapp;
    }

    public String getPreference() {
        return preference;
    }

    public String getImage() {
        return image;
    }

    /**
     * Same field as getImage.
     */
    public String getImageUrl() {
        return image;
    }

    public String getImages() {
        return images;
    }

    public String getGallery() {
        return gallery;
    }

    public String getPc01() {
        return pc01;
    }

    public String getTextOne() {
        return textOne;
    }

    public String getTextTwo() {
        return textTwo;
    }

    public String getTextThree() {
        return textThree;
    }

    public String getTextFour() {
        return textFour;
    }

    // The address as a route destination for a maps app: street, postal code, city, province, country.
    public String getRouteAddress() {
        // Starting from the street means a later part gets a comma only when something precedes
        // it; address and the four parts must be non-null, since the builder and equals are
        // applied to them.
        StringBuilder route = new StringBuilder(address);
        String[] parts = {postalCode, city, province, country};
        for (String part : parts) {
            if (!part.equals("")) {
                // Example: address "A", postal code "P", city "C", province "" and country "N"
                // give "A, P, C, N"; with address "" the result is "P, C, N" with no leading
                // comma.
                route.append(route.length() > 0 ? ", " : "").append(part);
            }
        }
        return route.toString();
    }

    /**
     * Index 0 to 3 holds lines one to four; the initial 0, false and "" are the default style
     * values the getters report before prepare runs.
     */
    private int[] sizes = new int[4];
    private boolean[] bolds = new boolean[4];
    private String[] colors = {"", "", "", ""};
    private String[] aligns = {"", "", "", ""};

    /**
     * Reads the four AD_rigaparamNN strings, "size|bold|colour|align": size S/M/L (13/15/17) or a
     * number, "" = default; bold "S"; colour hex without '#', "" = default; align L/C/R, "" = left.
     * Missing parts keep the defaults. Must run before the size, bold, colour and align getters.
     */
    public void prepare() {
        String[] params = {paramOne, paramTwo, paramThree, paramFour};
        for (int i = 0; i < params.length; i++) {
            // Resetting first means a part missing from the string falls back to the default
            // instead of keeping a value from an earlier call.
            sizes[i] = 0;
            bolds[i] = false;
            colors[i] = "";
            aligns[i] = "";
            // The -1 limit keeps empty parts so positions stay fixed: "|S||C" gives size 0, bold,
            // default colour and centred; a null style string throws NullPointerException here.
            String[] parts = params[i].split("\\|", -1);
            // split returns at least one element for any string, even "", so the size part is
            // always read.
            if (parts.length > 0) {
                sizes[i] = parseSize(parts[0]);
            }
            if (parts.length > 1) {
                // Only an exact uppercase "S" sets bold; "s" or any other value leaves it off.
                bolds[i] = parts[1].equals("S");
            }
            if (parts.length > 2) {
                // Colour and alignment are stored as given, with no check that they are valid hex
                // or one of L, C and R.
                colors[i] = parts[2];
            }
            if (parts.length > 3) {
                aligns[i] = parts[3];
            }
        }
    }

    /**
     * Letters are matched first and are case-sensitive; anything else is tried as a decimal
     * integer, so "20" gives 20 and "-3" gives -3, while "", "m" or "XL" give 0, the default size.
     */
    private int parseSize(String size) {
        if (size.equals("S")) {
            return 13;
        } else if (size.equals("M")) {
            return 15;
        } else if (size.equals("L")) {
            return 17;
        }
        try {
            return Integer.parseInt(size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Reads slot 0 of the arrays filled by prepare; the Two, Three and Four getters below read
     * slots 1, 2 and 3 the same way.
     */
    public int getTextOneSize() {
        return sizes[0];
    }

    public boolean isTextOneBold() {
        return bolds[0];
    }

    public String getTextOneColor() {
        return colors[0];
    }

    public String getTextOneAlign() {
        return aligns[0];
    }

    public int getTextTwoSize() {
        return sizes[1];
    }

    public boolean isTextTwoBold() {
        return bolds[1];
    }

    public String getTextTwoColor() {
        return colors[1];
    }

    public String getTextTwoAlign() {
        return aligns[1];
    }

    public int getTextThreeSize() {
        return sizes[2];
    }

    public boolean isTextThreeBold() {
        return bolds[2];
    }

    public String getTextThreeColor() {
        return colors[2];
    }

    public String getTextThreeAlign() {
        return aligns[2];
    }

    public int getTextFourSize() {
        return sizes[3];
    }

    public boolean isTextFourBold() {
        return bolds[3];
    }

    public String getTextFourColor() {
        return colors[3];
    }

    public String getTextFourAlign() {
        return aligns[3];
    }
}
