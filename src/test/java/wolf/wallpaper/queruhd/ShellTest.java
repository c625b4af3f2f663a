/*
 * Tests behaviour the screens share: up navigation, the ad slot, and launching through
 * IntentLauncher. The gallery is the top screen, and both the photo viewer and the feed list go up
 * to it with CLEAR_TOP. A grid tap replaces the banner in the slot, and the feed item viewer
 * leaves the slot empty when asked to suppress ads. viewer stores a channel and one item directly
 * through the provider, without any network load.
 */
package wolf.wallpaper.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    static boolean showsUp(AndromoActivity screen) {
        // The action bar shows the up arrow only when DISPLAY_HOME_AS_UP is set.
        return (screen.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    static ViewGroup adSlot(AndromoActivity screen) {
        return (ViewGroup) screen.findViewById(R.id.contentAdLayout);
    }

    @Test
    public void upFromTheViewerAndFromTheFeedListStartsTheGalleryWhichHasNoUp() {
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();
        // The gallery is the top screen, so it shows no up arrow.
        assertEquals(false, showsUp(gallery));

        Gallery98520_Content viewer = Robolectric.buildActivity(Gallery98520_Content.class, GalleryTest.viewerIntent(0)).setup().get();
        Rss79100 feedList = Robolectric.buildActivity(Rss79100.class).setup().get();
        for (AndromoActivity screen : new AndromoActivity[] { viewer, feedList }) {
            assertTrue(showsUp(screen));
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(Gallery98520.class.getName(), up.getComponent().getClassName());
            // CLEAR_TOP makes up return to an existing gallery rather than stack a new one.
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void aTapInTheGridGoesThroughTheInterstitialAndTheBannerLoadsAgain() {
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();
        // The slot's first child is the banner before any tap.
        Object banner = adSlot(gallery).getChildAt(0);
        assertTrue(banner instanceof AdNetworkBanner);

        gallery.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Gallery98520_Content.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, adSlot(gallery).getChildCount());
        // After the tap the slot still holds one banner, but a new instance.
        assertNotSame(banner, adSlot(gallery).getChildAt(0));
    }

    /** The feed item viewer on a stored item, with ads of the network suppressed or not. */
    static RSSClassicContentActivity viewer(boolean suppressAdmob) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("link", "http://127.0.0.1:8631/rss.xml");
        // The channel's link is the feed address, and its id is read back from the inserted URI.
        long channelId = ContentUris.parseId(resolver.insert(FeedContract.ChannelTable.CONTENT_URI, values));
        values.put("channel_id", channelId);
        // The item reuses the same values plus channel_id, so the viewer has exactly one item to
        // show.
        resolver.insert(FeedContract.ItemTable.CONTENT_URI, values);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RSSClassicContentActivity.class)
                .putExtra("CHANNELID", channelId).putExtra("SUPPRESS_ADMOB", suppressAdmob);
        return Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
    }

    @Test
    public void theAdSlotHoldsTheBannerUnlessAdmobIsSuppressed() {
        // When ads are suppressed, the slot is left with no children.
        assertEquals(0, adSlot(viewer(true)).getChildCount());

        ViewGroup slot = adSlot(viewer(false));
        assertEquals(1, slot.getChildCount());
        assertTrue(slot.getChildAt(0) instanceof AdNetworkBanner);
    }

    @Test
    public void aLaunchStartsItsScreenExactlyOnce() {
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();
        Intent intent = new Intent(gallery, Rss79100.class);
        IntentLauncher.launch(gallery, intent);
        assertEquals(intent, shadowOf(gallery).getNextStartedActivity());
        // A second poll returns null, which shows the launch started the screen only once.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }
}
