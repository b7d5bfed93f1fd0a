/*
 * Callback for code that reacts when an item is picked in the slide menu, receiving a
 * SlideMenu.MenuEvent.
 */
package it.nbf.sweetkissfidelity.slidemenu;

public interface SlideMenuListener {
    public void onSlideMenuItemSelected(SlideMenu.MenuEvent evt);
}
