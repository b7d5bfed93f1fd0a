/*
 * Value holder that keeps only the image string given to its constructor and returns it from
 * getImage.
 */
package it.nbf.sweetkissfidelity.applibrary;

public class HelpItem {

    private String image;

    public HelpItem(String title, String image, String ambito) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
