package it.nbf.sweetkissfidelity.applibrary;

/**
 * A choice offered in a list dialog: its code and the text shown (language, card to add, share channel).
 */
public class CardOption {

    private String code;
    private String label;

    public CardOption(String code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    /**
     * getName and getDescription return the label as well; there is no separate name or
     * description.
     */
    public String getName() {
        return label;
    }

    public String getDescription() {
        return label;
    }
}
