/*
 * Holds one fixed integer resource id under a generic name.
 */
package app.icons;

public final class ImageResourceIds {

    public final static int imageResId = 2131230817;
}
