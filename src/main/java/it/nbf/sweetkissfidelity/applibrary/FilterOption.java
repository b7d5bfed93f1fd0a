package it.nbf.sweetkissfidelity.applibrary;

/**
 * A filter tab of a list screen: its code and button label, from the menu entry's "|"-lists.
 */
public class FilterOption extends CardOption {

    // code: the tab code sent to the host, "00".."07"; label: the button text
    public FilterOption(String code, String label) {
        super(code, label);
    }

    // One option per label, paired by position with the code at the same index ("" when there is none).
    public static FilterOption[] parseFilters(String[] labels, String[] codes) {
        // The length follows labels and surplus codes are dropped. E.g. labels {A, B, C} and codes
        // {00, 01} give codes 00, 01 and "".
        FilterOption[] filters = new FilterOption[labels.length];
        for (int i = 0; i < labels.length; i++) {
            filters[i] = new FilterOption(i < codes.length ? codes[i] : "", labels[i]);
        }
        return filters;
    }
}
