/*
 * Drives the feed list screen end to end against a local FeedServer. Starting the screen queues a
 * feed load, Screens.runStartedServices runs it synchronously, and the test then runs the main
 * looper until the rows are bound. The tests cover row order, when a load is skipped or forced,
 * the spinner through success, failure and unrelated broadcasts, and that a reload reuses stored
 * rows. Each test starts a new server before it and stops it after.
 */
package wolf.wallpaper.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    FeedServer server;

    @Before
    public void startServer() throws Exception {
        server = new FeedServer();
        // Three items; the text after the bar adds a pubDate element to the second.
        server.feed = FeedServer.rss("First", "Second|<pubDate>Thu, 10 Dec 2026 09:00:00 +0000</pubDate>", "Third");
    }

    @After
    public void stopServer() {
        server.close();
    }

    static RecyclerView list(Rss79100 screen) {
        return (RecyclerView) screen.findViewById(R.id.recycler);
    }

    static String rowTitle(Rss79100 screen, int position) {
        // The row must already be bound, or findViewHolderForAdapterPosition returns null and this
        // throws.
        View row = list(screen).findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    static int spinner(Rss79100 screen) {
        return screen.findViewById(R.id.progress).getVisibility();
    }

    /** Starts the feed list, runs the load it starts and waits for the list to show it. */
    static ActivityController<Rss79100> startAndLoad() throws Exception {
        // setup runs the screen up to resumed, which is when it queues its first load.
        ActivityController<Rss79100> controller = Robolectric.buildActivity(Rss79100.class).setup();
        Rss79100 screen = controller.get();
        Intent load = Screens.runStartedServices(screen);
        assertEquals(FeedServer.URL, load.getStringExtra("URL"));
        // Waits for the bound holder at position 2 as well as the count, because the adapter can
        // report three items before the last row is laid out.
        Screens.waitFor(() -> list(screen).getAdapter().getItemCount() == 3 && list(screen).findViewHolderForAdapterPosition(2) != null);
        return controller;
    }

    @Test
    public void startingTheScreenLoadsTheFeedAndListsItsItemsInOrder() throws Exception {
        Rss79100 screen = Robolectric.buildActivity(Rss79100.class).setup().get();
        // The spinner is on as soon as the screen starts, before the service has run.
        assertEquals(View.VISIBLE, spinner(screen));

        Screens.runStartedServices(screen);
        Screens.waitFor(() -> list(screen).getAdapter().getItemCount() == 3 && list(screen).findViewHolderForAdapterPosition(2) != null);
        assertEquals("First", rowTitle(screen, 0));
        assertEquals("Second", rowTitle(screen, 1));
        assertEquals("Third", rowTitle(screen, 2));
        // FEED_PROCESSED for this screen's URL turns the spinner off.
        assertEquals(View.GONE, spinner(screen));
    }

    @Test
    public void aFeedLoadedLessThanFiveMinutesAgoIsNotLoadedAgainButRefreshLoadsIt() throws Exception {
        ActivityController<Rss79100> controller = startAndLoad();
        // A resume right after a completed load queues no new service.
        controller.pause().resume();
        assertNull(shadowOf(controller.get()).getNextStartedService());

        // A new screen on the same feed also skips the load, because the channel's stored update
        // time is recent.
        Rss79100 again = Robolectric.buildActivity(Rss79100.class).setup().get();
        assertNull(shadowOf(again).getNextStartedService());

        // The refresh item forces a load regardless of the update time.
        assertTrue(shadowOf(again).clickMenuItem(R.id.refresh));
        assertEquals(FeedServer.URL, shadowOf(again).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void aStaleFeedLoadsWhenTheScreenComesBackAndA404EndsTheSpinnerAndLeavesTheList() throws Exception {
        ActivityController<Rss79100> controller = startAndLoad();
        Rss79100 screen = controller.get();
        controller.pause();
        ContentValues stale = new ContentValues();
        // With no selection, every channel row gets this older update time, which makes the feed
        // stale for the next resume.
        stale.put("last_update", "Mon, 07 Dec 2026 09:00:00 +0000");
        screen.getContentResolver().update(FeedContract.ChannelTable.CONTENT_URI, stale, null, null);
        server.status = 404;

        controller.resume();
        assertEquals(View.VISIBLE, spinner(screen));
        Screens.runStartedServices(screen);
        // On a 404 the service fails to read the stream, logs, and still broadcasts
        // FEED_PROCESSED, so the spinner stops.
        assertEquals(View.GONE, spinner(screen));
        Screens.waitFor(() -> list(screen).findViewHolderForAdapterPosition(2) != null);
        // The failed load stores nothing, so the three earlier rows remain.
        assertEquals(3, list(screen).getAdapter().getItemCount());
        assertEquals("First", rowTitle(screen, 0));
    }

    @Test
    public void theEndOfAnotherFeedsLoadLeavesTheSpinnerOn() {
        Rss79100 screen = Robolectric.buildActivity(Rss79100.class).setup().get();
        // The broadcast carries another feed's URL, so this screen must ignore it. Idling the
        // looper delivers it before the check.
        screen.sendBroadcast(new Intent("wolf.wallpaper.queruhd.intent.action.FEED_PROCESSED")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", "http://127.0.0.1:8631/other.xml"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, spinner(screen));
    }

    @Test
    public void itemsKeepTheirRowsOnAReloadAndThumbnailsDecodeAsArgb8888() throws Exception {
        // An 8 × 8 JPEG, served for every path other than the feed, becomes the second item's
        // thumbnail.
        Bitmap image = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        server.image = jpeg.toByteArray();
        server.feed = FeedServer.rss("First", "Second|<media:thumbnail url=\"http://127.0.0.1:8631/t.jpg\"/>", "Third");
        Rss79100 screen = startAndLoad().get();

        // The reload stores the same links again, so store updates the rows and the count stays 3,
        // not 6.
        shadowOf(screen).clickMenuItem(R.id.refresh);
        Screens.runStartedServices(screen);
        Screens.waitFor(() -> list(screen).findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, list(screen).getAdapter().getItemCount());

        ImageView thumbnail = list(screen).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.thumbnail);
        Screens.waitFor(() -> thumbnail.getDrawable() != null);
        Drawable drawable = thumbnail.getDrawable().getCurrent();
        // getCurrent reaches the drawable actually shown; its bitmap must be decoded as ARGB_8888.
        assertEquals(Bitmap.Config.ARGB_8888, ((GlideBitmapDrawable) drawable).getBitmap().getConfig());
    }
}
