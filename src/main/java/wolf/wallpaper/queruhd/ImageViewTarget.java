package wolf.wallpaper.queruhd;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Where a BitmapCache load ends: the drawable is set only while the view's tag still names this
 * path, so a recycled view keeps only the bitmap it last asked for.
 */
public class ImageViewTarget {
    final ImageView imageView;
    private final String path;

    public ImageViewTarget(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    void onLoaded(BitmapDrawable drawable) {
        // A null drawable from a failed decode keeps the current image. The tag must hold the path
        // before the load starts.
        if (drawable != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
