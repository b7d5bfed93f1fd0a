package it.nbf.sweetkissfidelity.applibrary;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Holds the raw settings strings handed to the constructor and derives display sizes, enabled
 * flags and colours from them in parseSettings().
 */
public class MovementItem {

    private String titleText, styleCode, subtitle, imageUrl, linkUrl,
            label, iconUrl, hintText, footerText, buttonText, extraText, thumbUrl, detailText, detailLabel, detailUrl,
            sectionTitle, sectionUrl;
    private String firstSettings, secondSettings, thirdSettings, fourthSettings, fifthSettings;
    private String extraUrl;

    private Integer firstSize, secondSize, thirdSize, fourthSize, fifthSize;
    private Boolean firstEnabled, secondEnabled, thirdEnabled, fourthEnabled, fifthEnabled;
    private String firstText, secondText, thirdText, fourthColor, fifthColor;

    private NumberFormat numberFormat;
    private DecimalFormat decimalFormat;

    /**
     * Only the five "...Settings" strings are parsed later. The Size, Enabled and fifthColor
     * arguments are accepted but never stored, so those fields stay null until parseSettings()
     * runs.
     */
    public MovementItem(String s_titleText,
                       String s_firstSize, String s_secondSize, String s_thirdSize, String s_fourthSize, String s_fifthSize,
                       String s_firstEnabled, String s_styleCode, String s_secondEnabled, String s_thirdEnabled,
                       String s_fourthEnabled, String s_fifthEnabled, String s_subtitle, String s_imageUrl,
                       String s_linkUrl, String s_label, String s_iconUrl, String s_hintText, String s_footerText,
                       String s_buttonText, String s_extraText, String s_thumbUrl, String s_detailText, String s_firstSettings,
                       String s_detailLabel, String s_secondSettings, String s_detailUrl, String s_thirdSettings,
                       String s_sectionTitle, String s_fourthSettings, String s_sectionUrl, String s_fifthSettings,
                       String s_fifthColor, String s_extraUrl) {

        // The Italian locale uses a comma as decimal separator, so formatted values read like
        // "3,50" rather than "3.50".
        numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
        // This cast relies on the number instance being a DecimalFormat, which is needed to call
        // applyPattern below.
        decimalFormat = (DecimalFormat) numberFormat;

        titleText = s_titleText;
        this.firstSettings = s_firstSettings;
        this.secondSettings = s_secondSettings;
        this.thirdSettings = s_thirdSettings;
        this.fourthSettings = s_fourthSettings;
        this.fifthSettings = s_fifthSettings;
        this.styleCode = s_styleCode;
        this.subtitle = s_subtitle;
        imageUrl = s_imageUrl;
        linkUrl = s_linkUrl;
        label = s_label;
        iconUrl = s_iconUrl;
        hintText = s_hintText;
        footerText = s_footerText;
        buttonText = s_buttonText;
        extraText = s_extraText;
        thumbUrl = s_thumbUrl;
        detailText = s_detailText;
        detailLabel = s_detailLabel;
        detailUrl = s_detailUrl;
        sectionTitle = s_sectionTitle;
        sectionUrl = s_sectionUrl;
        extraUrl = s_extraUrl;
        // The pattern "0.00" always gives two decimals and at least one integer digit, for example
        // 3.5 becomes "3,50" and 0.456 becomes "0,46".
        decimalFormat.applyPattern("0.00");
    }

    public String getTitleText() {
        return titleText;
    }

    public String getExtraUrl() {
        return extraUrl;
    }

    public String getDetailText() {
        return detailText;
    }

    public String getDetailLabel() {
        return detailLabel;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public String getSectionUrl() {
        return sectionUrl;
    }

    /**
     * Must be called before any Size, Enabled, Text or Color getter, since those fields are null
     * until then. Each settings string has the form "size|flag|text" and may have fewer parts.
     * Missing parts keep the defaults set at the top.
     */
    public void parseSettings() {
        firstSize = 13;
        firstEnabled = true;
        firstText = "";
        secondSize = 13;
        secondEnabled = false;
        secondText = "";
        thirdSize = 13;
        thirdEnabled = false;
        thirdText = "";
        fourthSize = 15;
        fourthEnabled = false;
        fifthSize = 15;
        fifthEnabled = false;
        // Defaults are set first, so a settings string with fewer than three parts only overrides
        // the parts it has.
        fifthColor = "000000";

        // A null styleCode throws here, outside every try, so parseSettings() does not return
        // normally in that case.
        if (this.styleCode.equals("A")) {
            fourthColor = "2DAA39";
        } else if (this.styleCode.equals("D")) {
            fourthColor = "FF4250";
        } else {
            fourthColor = "000000";
        }

        try {
            // The limit of -1 keeps trailing empty parts. For example "M|N|" gives ["M","N",""],
            // so the text becomes "" rather than keeping the earlier value.
            String[] array = this.firstSettings.split("\\|", -1);
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    try {
                        firstSize = this.parseSize(array[i]);
                    } catch (Exception e) {
                        firstSize = 13;
                    }
                } else if (i == 1) {
                    // Only an exact "N" disables the item. Any other value, including "" or "n",
                    // enables it.
                    firstEnabled = !array[i].equals("N");
                } else if (i == 2) {
                    firstText = array[i];
                }
            }
        } catch (Exception e) {
            // The outer catch runs mainly when the settings string is null. It restores the same
            // defaults as above.
            firstSize = 13;
            firstEnabled = true;
            firstText = "";
        }
        try {
            String[] array = this.secondSettings.split("\\|", -1);
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    try {
                        secondSize = this.parseSize(array[i]);
                    } catch (Exception e) {
                        secondSize = 13;
                    }
                } else if (i == 1) {
                    secondEnabled = !array[i].equals("N");
                } else if (i == 2) {
                    secondText = array[i];
                }
            }
        } catch (Exception e) {
            secondSize = 13;
            secondEnabled = false;
            secondText = "";
        }
        try {
            String[] array = this.thirdSettings.split("\\|", -1);
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    try {
                        thirdSize = this.parseSize(array[i]);
                    } catch (Exception e) {
                        thirdSize = 13;
                    }
                } else if (i == 1) {
                    thirdEnabled = !array[i].equals("N");
                } else if (i == 2) {
                    thirdText = array[i];
                }
            }
        } catch (Exception e) {
            thirdSize = 13;
            thirdEnabled = false;
            thirdText = "";
        }
        try {
            String[] array = this.fourthSettings.split("\\|", -1);
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    try {
                        // An unparsable size falls back to 13 here, not to the fourth item's
                        // default of 15.
                        fourthSize = this.parseSize(array[i]);
                    } catch (Exception e) {
                        fourthSize = 13;
                    }
                } else if (i == 1) {
                    fourthEnabled = !array[i].equals("N");
                } else if (i == 2) {
                    // The third part is read as a colour here, replacing the styleCode-based
                    // colour, where the first three items read it as text.
                    fourthColor = array[i];
                }
            }
        } catch (Exception e) {
            // On failure the colour becomes "", not the styleCode default or "000000", and the
            // size becomes 13 rather than 15.
            fourthSize = 13;
            fourthEnabled = false;
            fourthColor = "";
        }
        try {
            String[] array = this.fifthSettings.split("\\|", -1);
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    try {
                        fifthSize = this.parseSize(array[i]);
                    } catch (Exception e) {
                        fifthSize = 13;
                    }
                } else if (i == 1) {
                    fifthEnabled = !array[i].equals("N");
                } else if (i == 2) {
                    fifthColor = array[i];
                }
            }
        } catch (Exception e) {
            fifthSize = 13;
            fifthEnabled = false;
            fifthColor = "";
        }

    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getHintText() {
        return hintText;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getFooterText() {
        return footerText;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getExtraText() {
        return extraText;
    }


    public Boolean getFirstEnabled() {
        return firstEnabled;
    }

    public Boolean getSecondEnabled() {
        return secondEnabled;
    }

    public Boolean getThirdEnabled() {
        return thirdEnabled;
    }

    public Boolean getFourthEnabled() {
        return fourthEnabled;
    }

    public Boolean getFifthEnabled() {
        return fifthEnabled;
    }

    public String getFirstText() {
        return firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public String getThirdText() {
        return thirdText;
    }

    public String getFourthColor() {
        return fourthColor;
    }

    public String getFifthColor() {
        return fifthColor;
    }

    /**
     * Maps S to 13, M to 15 and L to 17. Any other code, including "", also gives 13. A null
     * argument throws NullPointerException, which the callers catch.
     */
    public Integer parseSize(String s_size) {
        Integer i_size = 13;
        if (s_size.equals("S")) {
            i_size = 13;
        } else if (s_size.equals("M")) {
            i_size = 15;
        } else if (s_size.equals("L")) {
            i_size = 17;
        }

        return i_size;
    }

    public Integer getFirstSize() {
        return firstSize;
    }

    public Integer getSecondSize() {
        return secondSize;
    }

    public Integer getThirdSize() {
        return thirdSize;
    }

    public Integer getFourthSize() {
        return fourthSize;
    }

    public Integer getFifthSize() {
        return fifthSize;
    }

}
