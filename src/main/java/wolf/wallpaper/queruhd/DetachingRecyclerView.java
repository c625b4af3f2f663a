/*
 * Wraps RecyclerView so that leaving the window detaches its adapter; the three constructors just
 * forward to RecyclerView.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView
{
	public DetachingRecyclerView (Context context)
	{
		super (context);
	}

	public DetachingRecyclerView (Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}

	public DetachingRecyclerView (Context context, AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
	}

	@Override
	public void onDetachedFromWindow ()
	{
		// The superclass detach runs first; passing true to swapAdapter also removes and recycles
		// the item views already shown.
		super.onDetachedFromWindow();

		//drop the adapter once the view leaves the window
		swapAdapter (null, true);
	}
}
