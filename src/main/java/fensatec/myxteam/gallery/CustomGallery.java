/*
 * Holds one gallery image's storage path and whether it is selected, unselected by default.
 */
package fensatec.myxteam.gallery;

public class CustomGallery {
	public boolean isSeleted = false;
    public String sdcardPath;
}
