/*
 * A WebView with the two constructors used from code and from layout XML; it adds no behaviour of
 * its own.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView {
    public NestedScrollWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NestedScrollWebView(Context context) {
        super(context);
    }
}
