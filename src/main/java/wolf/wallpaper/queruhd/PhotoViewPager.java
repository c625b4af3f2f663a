/*
 * A ViewPager for the photo viewer with one added public field, pendingFragment, for other code to
 * set and read.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The photo viewer's pager.
 */
public class PhotoViewPager extends ViewPager {
    public Fragment pendingFragment;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
