/*
 * Configures the feed list screen for one feed through its overrides: the feed address comes from
 * resources, a tap on a row opens RSSClassicContentActivity in detail mode, and the progress view
 * is shown while a load runs. It also supplies the parent screens for up navigation. prepareIntent
 * adds nothing to outgoing intents.
 */
package wolf.wallpaper.queruhd;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

/**
 * The feed list screen of the app's RSS feed.
 */
public class Rss79100 extends RSSActivityBase {
    /**
     * Static, so every instance of this screen shares one helper.
     */
    private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();

    @Override
    protected String getFeedUrl() {
        return getString(R.string.Rss79100_feed_url);
    }

    @Override
    protected Intent getUpIntent() {
        return new Intent(this, Rss79100.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    protected Class<?> getDetailActivityClass() {
        return RSSClassicContentActivity.class;
    }

    @Override
    protected int getLinkMode() {
        return LinkAction.DETAIL;
    }

    @Override
    protected void prepareIntent(Intent intent) {
    }

    @Override
    protected String getAnalyticsTitle() {
        return getString(R.string.Rss79100_activity_title);
    }

    @Override
    protected String getAnalyticsType() {
        return "RSS Feed";
    }

    @Override
    protected void onLoadingStarted() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onLoadingStopped() {
        // GONE rather than INVISIBLE, so the hidden progress view takes no layout space.
        findViewById(R.id.progress).setVisibility(View.GONE);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the content options menu, which the tests show includes refresh, and then lets the
        // superclass finish the menu.
        getMenuInflater().inflate(R.menu.rss_content_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
