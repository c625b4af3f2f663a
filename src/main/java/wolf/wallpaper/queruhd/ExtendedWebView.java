/*
 * Extends NestedScrollWebView with a check for whether horizontal scrolling is still possible in a
 * given direction.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView
{
	public ExtendedWebView (Context context, AttributeSet attributeSet)
	{
		super (context, attributeSet);
	}

	public ExtendedWebView (Context context)
	{
		super (context);
	}

	public final boolean hasHorizontalScrollRoom (int direction)
	{
		int offset = computeHorizontalScrollOffset();
		int max = computeHorizontalScrollRange()-computeHorizontalScrollExtent();
		// Example: range 1000 and extent 400 give max 600, so rightward room needs offset below
		// 599; max 0 means nothing can scroll.
		return (max==0) ? false : (direction<0) ? offset>0 : offset<max-1;
	}
}
