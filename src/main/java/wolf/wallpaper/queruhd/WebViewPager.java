package wolf.wallpaper.queruhd;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A pager whose web view pages take a sideways swipe while they can still scroll that way.
 */
public class WebViewPager extends ViewPager {
    public WebViewPager(Context context) {
        super(context);
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ExtendedWebView) {
            // dx is the drag, so -dx is the scroll direction. Returning true leaves the swipe to
            // the web view instead of turning the page.
            return ((ExtendedWebView) v).hasHorizontalScrollRoom(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
