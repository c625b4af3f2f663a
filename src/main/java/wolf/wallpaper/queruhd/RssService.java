/*
 * Runs one feed load per intent on the service's worker thread. It announces the start, downloads
 * the URL extra, parses the RSS items and writes them to the channel's item table, then announces
 * the end. Both broadcasts carry the URL, so each feed screen can tell its own load from
 * another's. parse is static and uses no service state, while store needs the content resolver.
 * Items with a link are matched to rows already stored, so reloading a feed updates those rows
 * rather than adding copies.
 */
package wolf.wallpaper.queruhd;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads an RSS 2.0 feed and stores its items for a channel, telling the feed screens through
 * the FEED_STARTING and FEED_PROCESSED broadcasts.
 */
public class RssService extends IntentService {
    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        // A missing CHANNEL_ID becomes -1, and the items are then stored under that id.
        long channelId = intent.getLongExtra("CHANNEL_ID", -1);
        boolean mediaSupport = intent.getBooleanExtra("MEDIA_SUPPORT", false);

        // Sent before any network work, so a screen can show its spinner while the download runs.
        sendBroadcast(new Intent("wolf.wallpaper.queruhd.intent.action.FEED_STARTING")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("URL", url));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The try block closes the stream and finally releases the connection, whether parsing
            // succeeds or throws. An HTTP error status such as 404 makes getInputStream throw an
            // IOException, so nothing is stored for that load.
            try (InputStream in = connection.getInputStream()) {
                store(channelId, parse(in, mediaSupport));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.w("RssService", "Unable to load " + url, e);
        }
        // also sent after a failure, so the spinner stops
        sendBroadcast(new Intent("wolf.wallpaper.queruhd.intent.action.FEED_PROCESSED")
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("URL", url)
                .putExtra("STARTING", false));
    }

    /**
     * The feed's items in feed order, each with the item table's columns.
     */
    static List<ContentValues> parse(InputStream in, boolean mediaSupport) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // tags are matched by their prefixed names, such as content:encoded
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<ContentValues> items = new ArrayList<>();
        ContentValues item = null;
        // A start item creates a fresh ContentValues, its child elements fill columns, and the
        // matching end item appends it. Elements outside any item, such as the channel title, are
        // skipped because item is null then.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.END_TAG && name.equals("item")) {
                items.add(item);
                item = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if (name.equals("item")) {
                item = new ContentValues();
            } else if (item == null) {
                continue;
            } else if (name.equals("title") || name.equals("link") || name.equals("description")) {
                // nextText reads the element's text and moves to its end tag. Title, link and
                // description use their tag name as the column name.
                item.put(name, parser.nextText().trim());
            } else if (name.equals("content:encoded")) {
                item.put("content", parser.nextText().trim());
            } else if (name.equals("pubDate")) {
                item.put("pubdate", parser.nextText().trim());
            } else if (mediaSupport && name.equals("media:thumbnail")) {
                // Stores the url attribute under thumb. With media support off, this tag and the
                // media branch below are ignored.
                item.put("thumb", parser.getAttributeValue(null, "url"));
            } else if (mediaSupport && (name.equals("media:content") || name.equals("enclosure"))) {
                String type = parser.getAttributeValue(null, "type");
                // A missing type counts as an image. For example, image/jpeg is kept and
                // audio/mpeg is skipped. A later kept element replaces an earlier media_link in
                // the same item.
                if (type == null || type.startsWith("image/")) {
                    item.put("media_link", parser.getAttributeValue(null, "url"));
                }
            }
        }
        return items;
    }

    /**
     * An item whose link the channel already has is updated, not stored twice.
     */
    private void store(long channelId, List<ContentValues> items) {
        ContentResolver resolver = getContentResolver();
        String channel = Long.toString(channelId);
        for (ContentValues item : items) {
            // Adds the channel id to the parsed values, so both insert and update write it.
            item.put("channel_id", channelId);
            String link = item.getAsString("link");
            long id = -1;
            // Without a link there is nothing to match on, so such an item is inserted on every
            // load.
            if (link != null) {
                // Finds this channel's row with the same link. A null or empty cursor leaves id at
                // -1, which leads to an insert.
                try (Cursor existing = resolver.query(FeedContract.ItemTable.CONTENT_URI, new String[] { "_id" },
                        "channel_id = ? AND link = ?", new String[] { channel, link }, null)) {
                    if (existing != null && existing.moveToFirst()) {
                        id = existing.getLong(0);
                    }
                }
            }
            if (id == -1) {
                resolver.insert(FeedContract.ItemTable.CONTENT_URI, item);
            } else {
                // Updates that one row by id and overwrites the columns the new item carries.
                resolver.update(ContentUris.withAppendedId(FeedContract.ItemTable.CONTENT_URI, id), item, null, null);
            }
        }
    }
}
