/*
 * Pages through feed items one per screen, with each page built from one cursor row. The loader in
 * RSSContentActivity fills the adapter's cursor. ClassicPagerAdapter turns each row into an
 * RSSContentFragment holding the title, link, a body chosen from the row's text columns and an
 * elapsed-time date. getMenuResId picks the menu from the page currently shown.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity
{
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.rss_details_main);
    }

    @Override
    protected final void readExtras(Bundle extras)
    {
    }

    @Override
    protected final ViewPager createPager()
    {
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final CursorPagerAdapter createPagerAdapter()
    {
        return new ClassicPagerAdapter(this, getSupportFragmentManager());
    }

    @Override
    protected final int getMenuResId()
    {
        // The menu with refresh is used only when links open in the app and the current row has a
        // non-empty link.
        String currentItemUrl = "";
        Cursor cursor = pagerAdapter.getCursor();
        if ((cursor != null) && (pager != null))
        {
            // Moves the shared adapter cursor to the visible page before reading its link.
            cursor.moveToPosition(pager.getCurrentItem());
            currentItemUrl = cursor.getString(cursor.getColumnIndexOrThrow("link"));
        }

        if ((openLinkInApp) && (currentItemUrl != null) && (!currentItemUrl.equals("")))
            return R.menu.rss_content_options_menu;
        else
            return R.menu.rss_content_options_menu_no_refresh;
    }

    @Override
    protected String getActivityTypeForAnalytics() { return "RSS Content"; }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean isParentReachable() { return true; }

    @Override
    public String[] getParentClassNamesArray()
    {
        // No parent
        return new String[] { };
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    public final class ClassicPagerAdapter extends CursorPagerAdapter
    {
        public ClassicPagerAdapter(Context context, FragmentManager fm)
        {
            super(context, fm);
        }

        @Override
        public final Fragment getItemFragment(Cursor cursor)
        {
            final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            // Uses content, then description, then summary, whichever is first non-empty.
            final String body = RSSClassicContentActivity.getBodyText(cursor);

            // Stays empty when pubdate is missing or cannot be parsed, so the fragment gets no
            // date text.
            String formattedDate = "";
            final String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
            if ((pubDate != null) && (!pubDate.equals("")))
            {
                final Date pubDateAsDate = DateUtils.parse(pubDate);
                final Date today = new Date();
                if (pubDateAsDate != null)
                    formattedDate = DateUtils.formatElapsed(pubDateAsDate, today);
            }

            return RSSContentFragment.newInstance(title, link, body, formattedDate, openLinkInApp);
        }
    }
}
