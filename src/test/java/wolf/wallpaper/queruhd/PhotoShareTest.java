/*
 * Verifies how photos are shared. The grid's context menu sends the asset provider's content URI,
 * which opens to the photo bytes and reports their size. The viewer's share item sends a copy
 * through the file provider, and it starts nothing when the copy cannot be written. The tests also
 * check that a missing asset fails with FileNotFoundException and the formatted message.
 * sharedStream unwraps the chooser and returns the stream its ACTION_SEND target carries.
 */
package wolf.wallpaper.queruhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoShareTest {

    static byte[] read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // Opens through the application's resolver, so it works for both providers' URIs.
            return in.readAllBytes();
        }
    }

    /** The stream of the started chooser's ACTION_SEND target. */
    static Uri sharedStream(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void gridShareSendsTheAssetUriThatOpensToThePhoto() throws Exception {
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();
        // Picks the context menu item in group 3 from a long press on the third thumbnail.
        gallery.onContextItemSelected(Screens.contextMenuItem(WallpaperTest.thumbnail(gallery, 2), 3));

        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals("image/jpeg", ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri uri = sharedStream(started);
        // The URI names the gallery and the asset file directly, so no copy is made for a grid
        // share.
        assertEquals("content://wolf.wallpaper.queruhd.provider.FileAssetProvider/Gallery98520/gallery_0/wolf_blue_triangle.jpg", uri.toString());
        byte[] photo = WallpaperTest.asset("wolf_blue_triangle.jpg");
        assertArrayEquals(photo, read(uri));

        try (Cursor cursor = gallery.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The provider's SIZE column must equal the asset's byte count.
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void viewerShareSendsACopyThroughTheFileProvider() throws Exception {
        Gallery98520_Content viewer = Robolectric.buildActivity(Gallery98520_Content.class, GalleryTest.viewerIntent(0)).setup().get();
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));

        Uri uri = sharedStream(shadowOf(viewer).getNextStartedActivity());
        // The viewer's URI comes from the app's own provider authority, so it points at a copy,
        // not at the asset.
        assertEquals("wolf.wallpaper.queruhd.provider", uri.getAuthority());
        assertArrayEquals(WallpaperTest.asset("wolf_red_circle.jpg"), read(uri));
    }

    @Test
    public void viewerShareStartsNothingWhenTheCopyFails() throws Exception {
        Gallery98520_Content viewer = Robolectric.buildActivity(Gallery98520_Content.class, GalleryTest.viewerIntent(0)).setup().get();
        File files = viewer.getFilesDir();
        // Replaces the files directory with a plain file, so writing the copy into it fails.
        assertTrue(files.delete() && files.createNewFile());
        // The item still reports the click as handled, even though nothing is started.
        assertTrue(shadowOf(viewer).clickMenuItem(R.id.share));
        assertNull(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void aMissingAssetGivesFileNotFoundWithTheUri() throws Exception {
        Robolectric.buildActivity(Gallery98520.class).setup();
        Uri uri = Uri.parse("content://wolf.wallpaper.queruhd.provider.FileAssetProvider/Gallery98520/gallery_0/none.jpg");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try {
            resolver.openInputStream(uri);
            fail("opened an asset that does not exist");
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the requested URI.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri), e.getMessage());
        }
    }
}
