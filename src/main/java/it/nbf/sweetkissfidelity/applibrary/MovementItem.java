/*
 * Stores one movement row's text lines and share data as received, plus one raw style string per
 * line. Those strings become size, bold and colour values only when parseSettings() is called.
 * parseSettings() starts from fixed per-line defaults and picks the fourth line's colour from
 * dareAvere. Each style string then overrides its own line, with parseSize mapping the size letter
 * to 13, 15 or 17. Each call recomputes all fifteen style fields from the stored strings, so
 * calling it again gives the same result.
 */
package it.nbf.sweetkissfidelity.applibrary;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * One row of the movement list (MOVLIST): the movement id, the Facebook and Twitter share data and
 * up to five text lines with their settings strings, from which parseSettings() derives display
 * sizes, bold flags and colours. The row type is "S" for a movement, "N" for the "load more" row.
 */
public class MovementItem {

    /**
     * These are plain copies of constructor arguments. None is changed after construction, and the
     * share fields are only handed back through their getters.
     */
    private String movementId, dareAvere, shareFacebook, shareFacebookPrize, shareFacebookText,
            shareFacebookUrl, shareFacebookImage, shareTwitter, shareTwitterPrize, shareTwitterText, shareTwitterUrl, shareTwitterImage, firstLine, secondLine, thirdLine,
            fourthLine, fifthLine;
    /**
     * Only parseSettings() reads these. A null string makes split throw, so that line takes its
     * catch-block values instead.
     */
    private String firstSettings, secondSettings, thirdSettings, fourthSettings, fifthSettings;
    private String rowType;

    /**
     * These are boxed so they can stay null before parseSettings(). Unboxing a getter's result
     * before then throws NullPointerException.
     */
    private Integer firstSize, secondSize, thirdSize, fourthSize, fifthSize;
    private Boolean firstBold, secondBold, thirdBold, fourthBold, fifthBold;
    private String firstColor, secondColor, thirdColor, fourthColor, fifthColor;

    private NumberFormat numberFormat;
    private DecimalFormat decimalFormat;

    /**
     * Only the five "...Settings" strings are parsed later. The date, reason, operation, amount,
     * point of sale, card, client and package name arguments are accepted but never stored; the
     * Size, Bold and Color fields stay null until parseSettings() runs.
     */
    public MovementItem(String s_movementId,
                       String s_dateTime, String s_reasonId, String s_reasonDescr, String s_operationType, String s_amount,
                       String s_amountDigits, String s_dareAvere, String s_pdvId, String s_businessName,
                       String s_cardId, String s_clientDescr, String s_shareFacebook, String s_shareFacebookPrize,
                       String s_shareFacebookText, String s_shareFacebookUrl, String s_shareFacebookImage, String s_shareTwitter, String s_shareTwitterPrize,
                       String s_shareTwitterText, String s_shareTwitterUrl, String s_shareTwitterImage, String s_firstLine, String s_firstSettings,
                       String s_secondLine, String s_secondSettings, String s_thirdLine, String s_thirdSettings,
                       String s_fourthLine, String s_fourthSettings, String s_fifthLine, String s_fifthSettings,
                       String s_packageName, String s_rowType) {

        // The Italian number instance is cast to DecimalFormat so that applyPattern can be used.
        // Both fields refer to the same object.
        numberFormat = NumberFormat.getNumberInstance(Locale.ITALY);
        decimalFormat = (DecimalFormat) numberFormat;

        movementId = s_movementId;
        this.firstSettings = s_firstSettings;
        this.secondSettings = s_secondSettings;
        this.thirdSettings = s_thirdSettings;
        this.fourthSettings = s_fourthSettings;
        this.fifthSettings = s_fifthSettings;
        this.dareAvere = s_dareAvere;
        this.shareFacebook = s_shareFacebook;
        shareFacebookPrize = s_shareFacebookPrize;
        shareFacebookText = s_shareFacebookText;
        shareFacebookUrl = s_shareFacebookUrl;
        shareFacebookImage = s_shareFacebookImage;
        shareTwitter = s_shareTwitter;
        shareTwitterPrize = s_shareTwitterPrize;
        shareTwitterText = s_shareTwitterText;
        shareTwitterUrl = s_shareTwitterUrl;
        shareTwitterImage = s_shareTwitterImage;
        firstLine = s_firstLine;
        secondLine = s_secondLine;
        thirdLine = s_thirdLine;
        fourthLine = s_fourthLine;
        fifthLine = s_fifthLine;
        rowType = s_rowType;
        // The pattern "0.00" always prints two decimals with the Italian comma, so 3.5 formats as
        // "3,50" and 2 as "2,00".
        decimalFormat.applyPattern("0.00");
    }

    public String getMovementId() {
        return movementId;
    }

    public String getRowType() {
        return rowType;
    }

    public String getFirstLine() {
        return firstLine;
    }

    public String getSecondLine() {
        return secondLine;
    }

    public String getThirdLine() {
        return thirdLine;
    }

    public String getFourthLine() {
        return fourthLine;
    }

    public String getFifthLine() {
        return fifthLine;
    }

    /**
     * Must be called before any Size, Bold or Color getter, since those fields are null until
     * then. Each settings string has the form "size|bold|colour" and may have fewer parts.
     * Missing parts keep the defaults set at the top.
     */
    public void parseSettings() {
        // Defaults: line one is 13 and bold, lines two and three are 13 and plain, and lines four
        // and five are 15 and plain. Line four's colour comes from dareAvere below, and line five
        // starts at "000000".
        firstSize = 13;
        firstBold = true;
        firstColor = "";
        secondSize = 13;
        secondBold = false;
        secondColor = "";
        thirdSize = 13;
        thirdBold = false;
        thirdColor = "";
        fourthSize = 15;
        fourthBold = false;
        fifthSize = 15;
        fifthBold = false;
        fifthColor = "000000";

        // A null dareAvere throws here, outside every try, so parseSettings() does not return
        // normally in that case.
        if (this.dareAvere.equals("A")) {
            fourthColor = "2DAA39";
        } else if (this.dareAvere.equals("D")) {
            fourthColor = "FF4250";
        } else {
            // Any flag other than exactly "A" or "D", including "" or a lowercase letter, gives
            // "000000".
            fourthColor = "000000";
        }

        try {
            // The -1 limit keeps trailing empty parts, so "M||" gives three parts: size 15, bold
            // on (an empty part is not "N") and colour "". Parts after the third are ignored. "L"
            // alone sets only the size, to 17.
            String[] array = this.firstSettings.split("\\|", -1);
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    try {
                        firstSize = this.parseSize(array[i]);
                    } catch (Exception e) {
                        firstSize = 13;
                    }
                } else if (i == 1) {
                    // Only an exact "N" turns bold off. Any other value, including "" or "n", turns
                    // it on.
                    firstBold = !array[i].equals("N");
                } else if (i == 2) {
                    firstColor = array[i];
                }
            }
        } catch (Exception e) {
            // Reached when firstSettings is null. These values equal line one's defaults, so the
            // line is left as it started.
            firstSize = 13;
            firstBold = true;
            firstColor = "";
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
                    // Line two defaults to plain, but any second part other than "N", even "",
                    // makes it bold.
                    secondBold = !array[i].equals("N");
                } else if (i == 2) {
                    secondColor = array[i];
                }
            }
        } catch (Exception e) {
            // These are the same values as line two's defaults, so a null secondSettings changes
            // nothing for this line.
            secondSize = 13;
            secondBold = false;
            secondColor = "";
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
                    thirdBold = !array[i].equals("N");
                } else if (i == 2) {
                    thirdColor = array[i];
                }
            }
        } catch (Exception e) {
            // These match line three's defaults, so a null thirdSettings leaves the line as it
            // started.
            thirdSize = 13;
            thirdBold = false;
            thirdColor = "";
        }
        try {
            // A fourth string with only a size, such as "L", keeps the dareAvere colour, because
            // no third part exists to replace it.
            String[] array = this.fourthSettings.split("\\|", -1);
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    try {
                        fourthSize = this.parseSize(array[i]);
                    } catch (Exception e) {
                        fourthSize = 13;
                    }
                } else if (i == 1) {
                    fourthBold = !array[i].equals("N");
                } else if (i == 2) {
                    // The third part is the colour, replacing the dareAvere-based colour.
                    fourthColor = array[i];
                }
            }
        } catch (Exception e) {
            // On failure the colour becomes "", not the dareAvere default or "000000", and the
            // size becomes 13 rather than 15.
            fourthSize = 13;
            fourthBold = false;
            fourthColor = "";
        }
        try {
            // Line five uses the same three-part format. A colour part, even an empty one,
            // replaces "000000", so "S||" gives size 13, bold on and colour "".
            String[] array = this.fifthSettings.split("\\|", -1);
            for (int i = 0; i < array.length; i++) {
                if (i == 0) {
                    try {
                        fifthSize = this.parseSize(array[i]);
                    } catch (Exception e) {
                        fifthSize = 13;
                    }
                } else if (i == 1) {
                    fifthBold = !array[i].equals("N");
                } else if (i == 2) {
                    fifthColor = array[i];
                }
            }
        } catch (Exception e) {
            // Unlike line five's defaults, a failure here sets size 13 and colour "" rather than
            // 15 and "000000".
            fifthSize = 13;
            fifthBold = false;
            fifthColor = "";
        }

    }

    public String getShareFacebook() {
        return shareFacebook;
    }

    public String getShareFacebookImage() {
        return shareFacebookImage;
    }

    public String getShareFacebookPrize() {
        return shareFacebookPrize;
    }

    public String getShareFacebookText() {
        return shareFacebookText;
    }

    public String getShareFacebookUrl() {
        return shareFacebookUrl;
    }

    public String getShareTwitter() {
        return shareTwitter;
    }

    public String getShareTwitterImage() {
        return shareTwitterImage;
    }

    public String getShareTwitterPrize() {
        return shareTwitterPrize;
    }

    public String getShareTwitterText() {
        return shareTwitterText;
    }

    public String getShareTwitterUrl() {
        return shareTwitterUrl;
    }


    public Boolean getFirstBold() {
        return firstBold;
    }

    public Boolean getSecondBold() {
        return secondBold;
    }

    public Boolean getThirdBold() {
        return thirdBold;
    }

    public Boolean getFourthBold() {
        return fourthBold;
    }

    public Boolean getFifthBold() {
        return fifthBold;
    }

    /**
     * Colour getters return either the raw text of the style string's third part, with no
     * checking, or a default set by parseSettings().
     */
    public String getFirstColor() {
        return firstColor;
    }

    public String getSecondColor() {
        return secondColor;
    }

    public String getThirdColor() {
        return thirdColor;
    }

    public String getFourthColor() {
        return fourthColor;
    }

    public String getFifthColor() {
        return fifthColor;
    }

    /**
     * The lookup is case-sensitive: "S" gives 13, "M" 15 and "L" 17. Any other text, such as "m"
     * or "", also gives 13. A null argument throws NullPointerException at the first equals.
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

    /**
     * After parseSettings(), size getters return 13, 15 or 17, since every path there assigns one
     * of those values.
     */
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
