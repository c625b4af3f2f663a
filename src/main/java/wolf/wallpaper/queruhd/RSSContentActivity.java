/*
 * Base screen that pages through one channel's stored feed items, opened by the list screen with
 * extras such as POSITION and CHANNELID. onCreate reads those extras, builds the pager and adapter
 * through subclass hooks, and starts loader 1. When the loader finishes, the cursor goes into the
 * adapter and the pager jumps to the requested start position. The options menu joins the
 * subclass's menu resource with a share item, and sharing sends "title: link" for the current
 * page.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RSSContentActivity extends AndromoActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ViewPager.OnPageChangeListener
{
    protected ViewPager pager;
    protected CursorPagerAdapter pagerAdapter;

    String feedTitle = "";
    boolean openLinkInApp = false;

    int currentPosition = -1;
    /**
     * Stays 0 when the intent has no extras; with extras, a missing CHANNELID becomes -1.
     */
    private long channelId = 0;
    private int startPosition = -1;
    private boolean suppressAdmob;
    private boolean suppressAds;
    private Intent upIntent;
    private boolean onlyShowFeedItems = false;

    protected abstract CursorPagerAdapter createPagerAdapter();
    protected abstract void readExtras(final Bundle savedInstanceState);
    protected abstract ViewPager createPager();
    protected abstract int getMenuResId();

    @Override
    protected String getActivityTitleForAnalytics() { return feedTitle; }

    /**
     * Falls back from content to description to summary and never returns null. Example: content
     * "", description null, summary "Hi" gives "Hi"; all three empty or null give "".
     */
    protected static String getBodyText(Cursor cursor)
    {
        String body = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        if ((body == null) || (body.equals("")))
            body = cursor.getString(cursor.getColumnIndexOrThrow("description"));
        if ((body == null) || (body.equals("")))
        {
            body = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
            if (body == null)
                body = "";
        }

        return body;
    }
    
    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public void onClick(View v)
    {

    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            startPosition = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            feedTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyShowFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);

            // Runs after the base extras are read, and only when extras exist, so subclasses
            // handle their own keys here.
            readExtras(extras);
        }

        // getString returns null for a missing key, and the toolbar title and analytics title must
        // not be null.
        if (feedTitle == null)
            feedTitle = "";

        setToolbarTitle(feedTitle);

        pager = createPager();
        // Keeps two pages on each side of the current one alive, so nearby fragments are not
        // rebuilt on every swipe.
        pager.setOffscreenPageLimit(2);

        pagerAdapter = createPagerAdapter();

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        // Started after the adapter is attached, because onLoadFinished swaps the cursor into
        // pagerAdapter.
        getSupportLoaderManager().initLoader(1, null, this);

        // Content ad
        if (!suppressAds)
            AdBanner.showContentAdWithOptions(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                    AdSettings.Placement.CONTENT, suppressAdmob);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle)
    {
        String[] projection = new String[] {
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

        String selection = "channel_id = ?";
        String[] selectionArgs = new String[]{ Long.toString(channelId) };
        // The stored refresh date is looked up by the channel id string; when none is stored, all
        // of the channel's items are shown.
        if (onlyShowFeedItems)
        {
            SharedPreferences prefs = getSharedPreferences("wolf.wallpaper.queruhd.RssRefreshDates", Context.MODE_PRIVATE);
            String lastUpdate = null;
            if (prefs != null)
                lastUpdate = prefs.getString(selectionArgs[0], null);
            if (lastUpdate != null)
            {
                selection += " AND last_update >= ?";
                selectionArgs = new String[]{ Long.toString(channelId), lastUpdate };
            }
        }
        return new CursorLoader(this, FeedContract.ItemTable.CONTENT_URI, projection, selection, selectionArgs, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // getMenuResId is asked each time the menu is built, so its choice can follow the page
        // currently shown.
        inflater.inflate(getMenuResId(), menu);

        // Share
        MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (item != null)
        {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        if (!suppressAds)
            AdBanner.showContentAdWithOptions(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                    AdSettings.Placement.CONTENT, suppressAdmob);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        if (loader.getId() == 1)
        {
            if (pagerAdapter != null)
                pagerAdapter.swapCursor(cursor);

            if (pager != null)
            {
                // Runs on every load result, so a reload of the data moves the pager back to the
                // start position.
                pager.setCurrentItem(startPosition, false);
                // Calls this class's own empty onPageSelected(int), so there is no visible effect beyond
                // subclasses that override it.
                onPageSelected(startPosition);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Drops the cursor so the adapter stops using one the loader is about to close.
        pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                if (upIntent != null)
                {
                    IntentLauncher.launch(RSSContentActivity.this, upIntent);
                    return true;
                }
                // Without an up intent, falls through to sharing
            case R.id.share:
                // Share item
                int position = pager.getCurrentItem();
                String title = "";
                String link = "";
                Intent shareIntent = null;

                Cursor cursor = pagerAdapter.getCursor();
                // Guards an empty or missing cursor; then no intent is built, yet the item still
                // counts as handled.
                if ((position >= 0) && (cursor != null) && (cursor.getCount() > 0))
                {
                    cursor.moveToPosition(position);
                    title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                    link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");

                    String text = String.valueOf(title);
                    if (!text.equals(""))
                        text += ": ";
                    text = text+link;
                    shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                }

                // Unlike the list screen, this sends the intent without a chooser.
                if (shareIntent != null)
                    startActivity(shareIntent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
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
