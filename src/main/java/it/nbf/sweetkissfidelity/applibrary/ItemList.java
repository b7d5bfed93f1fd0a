/*
 * Read-only indexed list of entries, each with a title, activate and deactivate hooks and a
 * section flag.
 */
package it.nbf.sweetkissfidelity.applibrary;

public interface ItemList {
    interface ListItem {
        String getTitle();

        void activate();

        void deactivate();

        boolean isSection();
    }

    ListItem get(int i);

    int size();
}
