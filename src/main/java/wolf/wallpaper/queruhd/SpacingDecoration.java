/*
 * Gives every item the same inset on all four sides, equal to half the requested spacing in
 * pixels. Two neighbouring items therefore end up the full spacing apart, and the outer edges get
 * half.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spaces the items of a grid by the given number of dp.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int halfSpace;

    public SpacingDecoration(Context context, float dp) {
        // With 8 dp at density 2.0, the result is 8 × 2 / 2 = 8 px per side, which puts 16 px
        // between neighbours.
        halfSpace = Math.round(dp * context.getResources().getDisplayMetrics().density / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpace, halfSpace, halfSpace, halfSpace);
    }
}
