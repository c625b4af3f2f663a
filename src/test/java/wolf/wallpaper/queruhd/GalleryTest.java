/*
 * Exercises the photo gallery grid and its paging viewer. The grid lists every photo and opens the
 * viewer at the tapped index, and the viewer shows each photo's title and caption. The captions
 * menu item hides captions on every created page, and that choice survives a recreation.
 * viewerIntent and page let tests open the viewer at an index and read a created page's views.
 */
package wolf.wallpaper.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static Intent viewerIntent(int index) {
        // index_position picks the page the viewer opens on.
        return new Intent(RuntimeEnvironment.getApplication(), Gallery98520_Content.class).putExtra("index_position", index);
    }

    static View page(Gallery98520_Content viewer, int index) {
        // Only pages the adapter has already created can be read; others have no entry here.
        return viewer.pagerAdapter.fragments.get(index).get().getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void gridShowsEveryPhotoAndTheThumbnailLoads() throws Exception {
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();
        RecyclerView grid = gallery.recyclerView;
        // The grid lists four photos.
        assertEquals(4, grid.getAdapter().getItemCount());

        ImageView thumbnail = grid.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.thumbnail);
        // The thumbnail loads asynchronously, so the test polls until a bitmap drawable is set.
        Screens.waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void tapOnAThumbnailOpensTheViewerOnThatPhoto() {
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();
        RecyclerView grid = gallery.recyclerView;
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery98520_Content.class.getName(), started.getComponent().getClassName());
        // The tapped grid position is passed on as the viewer's index.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void viewerShowsThePhotoWithTitleAndCaptionAndPages() {
        Gallery98520_Content viewer = Robolectric.buildActivity(Gallery98520_Content.class, viewerIntent(1)).setup().get();
        // The viewer opens on the page given by the extra.
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("Green Forest", text(page(viewer, 1), R.id.title));
        assertEquals("A green square on light grey.", text(page(viewer, 1), R.id.caption));

        viewer.pager.setCurrentItem(2);
        // Idling lets the pager create and bind page 2 before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Blue Peak", text(page(viewer, 2), R.id.title));
        assertEquals(View.VISIBLE, page(viewer, 2).findViewById(R.id.caption_panel).getVisibility());
    }

    @Test
    public void captionsItemHidesTheCaptionsAndARecreatedScreenKeepsThat() {
        ActivityController<Gallery98520_Content> controller =
                Robolectric.buildActivity(Gallery98520_Content.class, viewerIntent(1)).setup();
        Gallery98520_Content viewer = controller.get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.captions));
        for (int index = 0; index <= 2; index++) {
            // Pages 0 to 2 exist because the viewer opened on 1. Each must have its caption panel
            // hidden.
            assertEquals(View.GONE, page(viewer, index).findViewById(R.id.caption_panel).getVisibility());
        }

        // The recreated viewer must still start with captions hidden.
        Gallery98520_Content recreated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(recreated, 1).findViewById(R.id.caption_panel).getVisibility());
        // A second toggle brings the captions back.
        assertTrue(shadowOf(recreated).clickMenuItem(R.id.captions));
        assertEquals(View.VISIBLE, page(recreated, 1).findViewById(R.id.caption_panel).getVisibility());
        assertFalse(recreated.isFinishing());
    }
}
