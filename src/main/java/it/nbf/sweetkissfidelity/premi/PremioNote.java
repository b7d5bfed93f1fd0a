package it.nbf.sweetkissfidelity.premi;

/**
 * One predefined note of a prize, listed by PremioNoteListActivity.
 */
public class PremioNote {

    private String text;
    private String type;

    /**
     * Text and type are stored as given, with no check.
     */
    public PremioNote(String text, String type) {
        this.text = text;
        this.type = type;
    }

    public String getText() {
        return text;
    }

    // "S" = a note the user can pick
    public String getType() {
        return type;
    }
}
