/*
 * A content provider over a SQLite file with two tables. A uri's first path segment names the
 * table, and an optional second segment is a row id. Every method builds its selection the same
 * way. query sets the uri as the cursor's notification uri, and insert, update and delete notify
 * that uri, so watching cursors are told to reload. Channel inserts are keyed by link: a link
 * already stored returns the existing row instead of adding one.
 */
package wolf.wallpaper.queruhd;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Stores the feeds' channels and items in SQLite. A query watches its uri, and every change
 * notifies it, so list loaders reload.
 */
public class FeedProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    static final class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "feeds.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                    + " link TEXT UNIQUE, last_update TEXT)");
            db.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
                    + " title TEXT, summary TEXT, description TEXT, content TEXT, link TEXT,"
                    + " media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        helper = new DatabaseHelper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /**
     * A uri that ends in a row id adds "_id = ?" to the selection, and the id to its arguments.
     */
    private static String selection(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // Wraps the caller's clause in parentheses so an OR in it cannot escape the id test.
        // items/7 with "channel_id = ?" becomes "(channel_id = ?) AND _id = ?".
        return TextUtils.isEmpty(selection) ? "_id = ?" : "(" + selection + ") AND _id = ?";
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        // Appends the id after the caller's arguments so it binds to the trailing _id placeholder.
        // Arguments {"3"} on items/7 become {"3", "7"}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 0, count);
        }
        args[count] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows come in _id order, which is insertion order, unless the caller gives a sort order.
        Cursor cursor = helper.getReadableDatabase().query(table(uri), projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null,
                sortOrder == null ? "_id" : sortOrder);
        // Registers the uri so that a notifyChange on it marks this cursor as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * A channel whose link is already stored is not inserted again: its row's uri is returned.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String table = table(uri);
        if (table.equals(FeedContract.ChannelTable.TABLE)) {
            try (Cursor existing = db.query(table, new String[] { "_id" }, "link = ?",
                    new String[] { values.getAsString("link") }, null, null, null)) {
                // Returns before notifyChange, since nothing changed.
                if (existing.moveToFirst()) {
                    return ContentUris.withAppendedId(uri, existing.getLong(0));
                }
            }
        }
        // db.insert returns -1 on failure, which becomes a null uri; observers are notified either
        // way.
        long id = db.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(table(uri), values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        // Notifies even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri),
                selection(uri, selection), selectionArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Every table is reported as a dir type, even for a uri ending in a row id. "items" gives
        // "vnd.android.cursor.dir/vnd.wolf.wallpaper.queruhd.feeds.items".
        return "vnd.android.cursor.dir/vnd." + FeedContract.AUTHORITY + "." + table(uri);
    }
}
