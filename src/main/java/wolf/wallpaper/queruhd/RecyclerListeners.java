package wolf.wallpaper.queruhd;

import android.database.Cursor;

/**
 * What a list screen does with a tap on a row and on its share button.
 */
public final class RecyclerListeners {
    private RecyclerListeners() {
    }

    /**
     * The cursor has been moved to position; read the row before returning.
     */
    public interface ItemClickListener {
        void onItemClick(Cursor cursor, int position);
    }

    public interface ItemShareListener {
        void onItemShare(Cursor cursor, int position);
    }
}
