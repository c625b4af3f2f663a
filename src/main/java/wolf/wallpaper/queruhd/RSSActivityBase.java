/*
 * Shows the item list for one RSS feed and keeps it fresh through a background service. onCreate
 * and onResume register a start receiver and call loadFeed. loadFeed inserts a channel row for the
 * feed URL and reads it back, then uses its last_update column to decide whether a refresh is due.
 * If one is due, it registers a response receiver and starts RssService with the URL and channel
 * id. The receivers switch the refresh spinner on and off, and the finishing broadcast stamps
 * last_update, while loader 1 shows the channel's item rows; onPause unregisters both receivers,
 * hides the spinner and stops the service.
 */
package wolf.wallpaper.queruhd;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends AndromoRecyclerActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, RecyclerListeners.ItemClickListener,
        RecyclerListeners.ItemShareListener
{
    /**
     * This screen's own feed URL, set in onCreate; the receivers and loadFeed compare against it.
     */
    private String feedUrl;
    /**
     * Set only while a load is in flight, and loadFeed returns early while it is set, so this
     * screen starts no second refresh until the first reports back or onPause clears it.
     */
    private RSSResponseReceiver responseReceiver;
    private RSSStartReceiver startReceiver;

    /**
     * Null until onCreateOptionsMenu runs; refreshPending remembers a showRefreshing call made
     * before then, and onCreateOptionsMenu replays it.
     */
    private MenuItem refreshItem;
    private boolean refreshPending;

    /**
     * -1 means not fetched yet; onCreate asks FeedUtils only in that case, and the value picks the
     * title passed to the detail screen.
     */
    int sourceId = -1;
    /**
     * Stays -1 until loadFeed reads the channel row; it feeds the last_update updates, the
     * loader's selection and the CHANNELID extra.
     */
    private long channelId = -1;

    /**
     * Values returned by getLinkMode(), which onItemClick switches on to choose how a tapped item
     * opens.
     */
    public static final class LinkAction
    {
        public static final int DETAIL = 1;
        public static final int IN_APP_LINK = 2;
        public static final int EXTERNAL_LINK = 3;

        private static final int[] VALUES = { DETAIL, IN_APP_LINK, EXTERNAL_LINK };

        public static int[] values()
        {
            // Returns a copy so callers cannot change the shared array.
            return VALUES.clone();
        }

        protected LinkAction() { }
    }

    /**
     * Registered by loadFeed for the FEED_PROCESSED action; it ends the refresh state once the
     * service reports back for this screen's feed.
     */
    public class RSSResponseReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String feedUrl = intent.getStringExtra("URL");
            boolean isStarting = intent.getBooleanExtra("STARTING", false);
            String action = intent.getAction();
            // This branch shows the spinner for any feed, without the URL check the other branch
            // applies.
            if (action.equals("wolf.wallpaper.queruhd.intent.action.FEED_STARTING"))
            {
                RSSActivityBase.this.showRefreshing();
            }
            else
            {
                // The local feedUrl shadows the field, hence the qualified name; broadcasts about
                // other feeds are dropped here.
                if ((feedUrl == null) ||
                        (!feedUrl.equals(RSSActivityBase.this.feedUrl)))
                {
                    return;
                }

                // STARTING false marks the end of processing, so the spinner goes and the receiver
                // is released, which lets loadFeed run again.
                if (!isStarting)
                {
                    RSSActivityBase.this.hideRefreshing();
                    RSSActivityBase.this.unregisterResponseReceiver();

                    // Update last update field in channel DB
                    final String now = DateUtils.currentDateString();
                    final ContentResolver contentResolver = RSSActivityBase.this.getContentResolver();
                    ContentValues cv = new ContentValues();
                    cv.put("last_update", now);
                    // Stamping last_update here is what makes loadFeed skip automatic refreshes
                    // for the next 5 minutes.
                    contentResolver.update(FeedContract.ChannelTable.CONTENT_URI, cv,
                            "_id=?",
                            new String[]{ "" + channelId });
                }
                else
                {
                    RSSActivityBase.this.showRefreshing();
                }
            }
        }
    }

    /**
     * Shows the spinner when the service announces it has started this screen's feed.
     */
    public class RSSStartReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String feedUrl = intent.getStringExtra("URL");
            if ((feedUrl != null) && (feedUrl.equals(RSSActivityBase.this.feedUrl)))
                RSSActivityBase.this.showRefreshing();
        }
    }

    private void registerStartReceiver()
    {
        // Both onCreate and onResume call this, so the null check keeps the receiver from being
        // registered twice.
        if (startReceiver == null)
        {
            IntentFilter filter = new IntentFilter("wolf.wallpaper.queruhd.intent.action.FEED_STARTING");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, filter);
        }
    }

    protected abstract String getFeedUrl();
    protected abstract Intent getUpIntent();
    protected abstract Class<?> getDetailActivityClass();
    protected abstract int getLinkMode();
    protected abstract void prepareIntent(Intent intent);

    protected abstract String getAnalyticsTitle();
    protected abstract String getAnalyticsType();

    protected abstract void onLoadingStarted();
    protected abstract void onLoadingStopped();

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    @Override
    protected String getActivityTitleForAnalytics() { return getAnalyticsTitle(); }

    @Override
    protected String getActivityTypeForAnalytics() { return getAnalyticsType(); }

    public final void loadFeed(final boolean forceRefresh)
    {
        // Skips the call while a load is already pending or when the screen has no feed URL.
        if ((responseReceiver != null) ||
                (feedUrl == null) ||
                (feedUrl.equals("")))
        {
            return;
        }

        boolean shouldLoad = false;

        final ContentResolver contentResolver = getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("title", feedUrl);
        cv.put("link", feedUrl);
        // The returned URI addresses the channel row; its id becomes channelId below.
        Uri channelsUri = contentResolver.insert(FeedContract.ChannelTable.CONTENT_URI, cv);

        final String now = DateUtils.currentDateString();
        Cursor channelCursor = contentResolver.query(channelsUri, null, null, null, null);
        if ((channelCursor != null) && (channelCursor.moveToFirst()))
        {
            channelId = ContentUris.parseId(channelsUri);
            if (!forceRefresh)
            {
                // Only refresh the feed if it hasn't been refreshed for a while (5 minutes).
                String lastUpdate = channelCursor.getString(channelCursor.getColumnIndexOrThrow("last_update"));
                // An empty value also means a load was started and never finished, since it is
                // cleared below before each load.
                if ((lastUpdate == null) || (lastUpdate.equals("")))
                {
                    // Refresh never happened
                    shouldLoad = true;
                }
                else
                {
                    Date lastUpdateDate = DateUtils.parse(lastUpdate);
                    // If lastUpdateDate is null, then we should load. Otherwise check the delta
                    if (lastUpdateDate != null)
                    {
                        // Example: last update at 10:00 gives a threshold of 10:05; at 10:04
                        // compareTo is positive and nothing loads, and at 10:06 it is negative and
                        // a load starts. If either date fails to parse, compareValue stays -1 and
                        // a load starts.
                        Calendar startCal = Calendar.getInstance();
                        startCal.setTime(lastUpdateDate);
                        startCal.add(Calendar.MINUTE, 5);
                        Date startDate = startCal.getTime();
                        Date nowDate = DateUtils.parse(now);
                        int compareValue = -1;
                        if ((startDate != null) && (nowDate != null))
                            compareValue = startDate.compareTo(nowDate);
                        if (compareValue < 0)
                            shouldLoad = true;
                    }
                    else
                        shouldLoad = true;
                }
            }
            else
                shouldLoad = true;

            channelCursor.close();
        }

        // When the channel cursor is null or empty, shouldLoad stays false and nothing is fetched.
        if (shouldLoad)
        {
            // Only automatic loads call onLoadingStarted, while hideRefreshing calls
            // onLoadingStopped for every finished load.
            if (!forceRefresh)
                onLoadingStarted();

            IntentFilter filter = new IntentFilter("wolf.wallpaper.queruhd.intent.action.FEED_PROCESSED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            responseReceiver = new RSSResponseReceiver();
            // The receiver is registered before the service starts, so the finishing broadcast
            // cannot arrive unheard.
            registerReceiver(responseReceiver, filter);

            // Clear the last update date while the feed is loading.
            ContentValues updateValues = new ContentValues();
            // Clearing the date means a load cut short by onPause leaves it empty, and the next
            // loadFeed refreshes again.
            updateValues.put("last_update", "");
            contentResolver.update(FeedContract.ChannelTable.CONTENT_URI, updateValues,
                    "_id=?", new String[]{ "" + channelId });

            Intent intent = new Intent(this, RssService.class);
            intent.putExtra("URL", feedUrl);
            intent.putExtra("CHANNEL_ID", channelId);
            intent.putExtra("MEDIA_SUPPORT", true);
            intent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
            startService(intent);
        }
        else
        {
            unregisterResponseReceiver();
        }
    }

    protected final void unregisterResponseReceiver()
    {
        if (responseReceiver != null)
        {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Swaps the refresh item for a progress view, or defers that until the menu exists.
     */
    protected final void showRefreshing()
    {
        if (refreshItem != null)
        {
            MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
            refreshPending = false;
        }
        else
            refreshPending = true;
    }

    /**
     * Clears refreshPending as well, so a later menu creation does not bring the spinner back.
     */
    protected final void hideRefreshing()
    {
        if (refreshItem != null)
            MenuItemCompat.setActionView(refreshItem, null);
        onLoadingStopped();
        refreshPending = false;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        feedUrl = getFeedUrl();
        if (sourceId == -1)
            sourceId = FeedUtils.getSourceId(this);

        registerStartReceiver();

        // Must run before initLoader, because onCreateLoader's selection uses the channelId set
        // here.
        loadFeed(false);

        if ((feedUrl != null) && (!feedUrl.equals("")))
            getSupportLoaderManager().initLoader(1, null, this);

        // Content ad
        AdBanner.showContentAdWithOptions(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT, false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        String[] projection = new String[]{
                "_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data",
                "thumb"
        };

        // With channelId still -1, the selection matches no channel row, so the list stays empty.
        String selection = "channel_id = ?";
        String[] selectionArgs = new String[]{ Long.toString(channelId) };
        return new CursorLoader(this, FeedContract.ItemTable.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public final void onItemClick(Cursor cursor, int position)
    {
        // A negative position means no valid row, so the tap is ignored.
        if (position < 0)
            return;

        final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

        Intent intent = null;
        switch (getLinkMode())
        {
            case LinkAction.DETAIL:
                // Display content in the app
                intent = new Intent(this, getDetailActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OPEN_LINK_IN_APP", false);

                break;
            case LinkAction.IN_APP_LINK:
                // Display the original link in the app
                intent = new Intent(this, getDetailActivityClass());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("OPEN_LINK_IN_APP", true);

                break;
            case LinkAction.EXTERNAL_LINK:
                // Open a separate browser
                try
                {
                    // In this branch intent stays null, so the extras and launch block below is
                    // skipped.
                    FeatureFlags.openUrl(this, link);
                }
                catch (ActivityNotFoundException exception)
                {
                    Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                }

                break;
        }

        if (intent != null)
        {
            // These keys are the ones RSSContentActivity.onCreate reads back, so renaming one on
            // one side breaks the other.
            intent.putExtra("POSITION", position);
            intent.putExtra("CHANNELID", channelId);
            intent.putExtra("FEED_LIST_ACTIVITY_TITLE", FeedUtils.getTitle(this, sourceId));
            intent.putExtra("SUPPRESS_ADMOB", false);
            intent.putExtra("SUPPRESS_ADS", false);
            intent.putExtra("UP_INTENT", getUpIntent());
            intent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
            intent.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss79100);
            // Runs last, so a subclass can add extras or overwrite any extra set above.
            prepareIntent(intent);

            try
            {
                IntentLauncher.launch(this, intent);
            }
            catch (ActivityNotFoundException e)
            {
                // Ignored
            }
        }
    }

    @Override
    public final void onItemShare(Cursor cursor, int position)
    {
        if (position >= 0)
        {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // Shares "title: link", as the item viewer's share does.
            String text = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("title")));
            // Example: title Storm and link L share as "Storm: L"; an empty title shares just L.
            if (!text.equals(""))
                text += ": ";

            shareIntent.putExtra(Intent.EXTRA_TEXT, text + link);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_using)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Runs whenever the menu is built, which may be after a broadcast already asked for the
        // spinner.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshPending)
            showRefreshing();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdBanner.showContentAdWithOptions(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // Only loader 1 exists here; the id check keeps other loaders' cursors out of the list.
        if (loader.getId() == 1)
            swapCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.refresh:
                // A manual refresh skips the 5-minute check but is still ignored while a load is
                // pending.
                loadFeed(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Releases both receivers to match the registrations made in onResume.
        if (startReceiver != null)
        {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }

        unregisterResponseReceiver();

        hideRefreshing();

        // The service is stopped even mid-load; the emptied last_update makes the next onResume
        // fetch again.
        stopService(new Intent(this, RssService.class));
    }

    @Override
    public void onResume()
    {
        super.onResume();

        registerStartReceiver();

        loadFeed(false);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }
}
