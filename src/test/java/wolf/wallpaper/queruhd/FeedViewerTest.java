/*
 * Checks the item viewer that a tap on a feed row opens. It covers the page shown, its body, share
 * from both the row and the viewer, the options menu of an item without a link, up navigation, and
 * how the body text is chosen. Each test loads the feed through FeedListTest.startAndLoad against
 * a fresh FeedServer. openRow captures the intent the list starts and builds the viewer from it,
 * as the host would.
 */
package wolf.wallpaper.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.MatrixCursor;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedViewerTest {
    FeedServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedServer();
        // The first item has only a description. The second has a description plus HTML in
        // content:encoded. The third has only a title.
        server.feed = FeedServer.rss("First|<description>One</description>",
                "Second|<description>Two</description><content:encoded><![CDATA[<p>Second body</p>]]></content:encoded>",
                "Third");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Taps a row of the loaded feed list and opens the viewer that the tap starts. */
    static RSSClassicContentActivity openRow(Rss79100 list, int position) throws Exception {
        FeedListTest.list(list).findViewHolderForAdapterPosition(position).itemView.performClick();
        // The tap only records the started intent, so the viewer is built from it on the next
        // line.
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(RSSClassicContentActivity.class.getName(), started.getComponent().getClassName());
        RSSClassicContentActivity viewer = Robolectric.buildActivity(RSSClassicContentActivity.class, started).setup().get();
        // Waits until the pager has created its pages and moved to the tapped position.
        Screens.waitFor(() -> viewer.pager.getCurrentItem() == position && viewer.pager.getChildCount() > 0);
        return viewer;
    }

    @Test
    public void tapOnARowOpensTheViewerOnThatItem() throws Exception {
        RSSClassicContentActivity viewer = openRow(FeedListTest.startAndLoad().get(), 1);
        assertEquals("Wolf News", viewer.getTitle().toString());

        // instantiateItem is used to reach the fragment that shows position 1.
        View page = ((Fragment) viewer.pagerAdapter.instantiateItem(viewer.pager, 1)).getView();
        assertEquals("Second", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView body = page.findViewById(R.id.webview);
        // The body is loaded from content:encoded, not from the description, as getBodyText
        // prefers content.
        assertEquals("<p>Second body</p>", shadowOf(body).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void theViewersShareAndTheRowsShareSendTitleAndLink() throws Exception {
        Rss79100 list = FeedListTest.startAndLoad().get();
        // The row's share button starts a chooser whose EXTRA_INTENT holds the text in "title:
        // link" form.
        FeedListTest.list(list).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        Intent rowShare = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Second: http://127.0.0.1:8631/2", rowShare.getStringExtra(Intent.EXTRA_TEXT));

        RSSClassicContentActivity viewer = openRow(list, 2);
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        Intent viewerShare = shadowOf(viewer).getNextStartedActivity();
        // The viewer's share item starts ACTION_SEND directly, without a chooser around it.
        assertEquals(Intent.ACTION_SEND, viewerShare.getAction());
        assertEquals("Third: http://127.0.0.1:8631/3", viewerShare.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anItemWithoutALinkOpenedInAppGetsNoRefreshItem() throws Exception {
        // Removing the first link leaves an item with no link, which store inserts without
        // matching.
        server.feed = FeedServer.rss("First", "Second", "Third").replace("<link>http://127.0.0.1:8631/1</link>", "");
        Rss79100 list = FeedListTest.startAndLoad().get();
        FeedListTest.list(list).findViewHolderForAdapterPosition(0).itemView.performClick();
        // OPEN_LINK_IN_APP is added to the captured intent before building the viewer.
        Intent started = shadowOf(list).getNextStartedActivity().putExtra("OPEN_LINK_IN_APP", true);
        RSSClassicContentActivity viewer = Robolectric.buildActivity(RSSClassicContentActivity.class, started).setup().get();
        Screens.waitFor(() -> viewer.pager.getChildCount() > 0);
        // With no link there is nothing to reload, so only refresh is missing and share stays.
        assertNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.refresh));
        assertNotNull(shadowOf(viewer).getOptionsMenu().findItem(R.id.share));
    }

    @Test
    public void upFromTheViewerStartsTheFeedList() throws Exception {
        RSSClassicContentActivity viewer = openRow(FeedListTest.startAndLoad().get(), 0);
        assertTrue(shadowOf(viewer).clickMenuItem(android.R.id.home));
        assertEquals(Rss79100.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bodyFallsBackFromContentToDescriptionToSummary() {
        // Traced: c is kept; an empty content falls to d; null content and description fall to s;
        // when all are null or empty the result is the empty string.
        MatrixCursor cursor = new MatrixCursor(new String[] { "content", "description", "summary" });
        cursor.addRow(new Object[] { "c", "d", "s" });
        cursor.addRow(new Object[] { "", "d", "s" });
        cursor.addRow(new Object[] { null, null, "s" });
        cursor.addRow(new Object[] { null, "", null });
        String[] expected = { "c", "d", "s", "" };
        for (int i = 0; i < expected.length; i++) {
            cursor.moveToPosition(i);
            assertEquals(expected[i], RSSContentActivity.getBodyText(cursor));
        }
    }
}
