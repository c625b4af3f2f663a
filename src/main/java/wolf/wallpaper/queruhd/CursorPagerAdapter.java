/*
 * Pages a cursor with one fragment per row. swapCursor sets the cursor and refreshes the pager,
 * and getCount follows its row count. getItem moves the cursor to the page's row before the
 * subclass builds that page's fragment from it.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * A page for each row of a cursor.
 */
public abstract class CursorPagerAdapter extends FragmentStatePagerAdapter {
    private Cursor cursor;

    public CursorPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getItemFragment(Cursor cursor);

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public Fragment getItem(int position) {
        // This moves the shared cursor, so getItemFragment must read the row's values at once
        // rather than keep the cursor.
        cursor.moveToPosition(position);
        return getItemFragment(cursor);
    }
}
