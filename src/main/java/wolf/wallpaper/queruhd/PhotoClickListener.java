/*
 * Callback for a tap on a photo, which is given by its index.
 */
package wolf.wallpaper.queruhd;

public interface PhotoClickListener {
    void onPhotoClicked(int index);
}
