package wolf.wallpaper.queruhd;

import android.net.Uri;

/**
 * The feed store's tables, served by FeedProvider.
 */
public final class FeedContract {
    /**
     * Must match the provider's authority in the manifest; every content uri below is built from
     * it.
     */
    public static final String AUTHORITY = "wolf.wallpaper.queruhd.feeds";

    private FeedContract() {
    }

    /**
     * Columns: _id, title, link, last_update.
     */
    public static final class ChannelTable {
        public static final String TABLE = "channels";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }

    /**
     * Columns: _id, channel_id, title, summary, description, content, link, media_link, pubdate,
     * _data, thumb.
     */
    public static final class ItemTable {
        public static final String TABLE = "items";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
    }
}
