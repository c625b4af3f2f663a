/*
 * Checks, under Robolectric, that the wallpaper action from the grid's long-press menu, the
 * viewer's options menu and the viewer photo's long-press menu copies the chosen asset photo byte
 * for byte into the public Pictures folder and starts a set-as chooser. Before each test a small
 * MediaStore provider is registered, so the app can insert rows that name a file path. Other tests
 * follow the permission paths: the request, a denial, a grant and the rationale dialog. The last
 * test turns on activity checking, so nothing can take the chooser, and shadows WallpaperManager
 * to check that the photo still becomes the wallpaper and the success toast shows once.
 */
package wolf.wallpaper.queruhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Resolves a name inside the "Wolf Wallpaper" folder of the public Pictures directory. The
     * tests expect the first export as wallpaper.jpg and the next one as wallpaper1.jpg.
     */
    static File exported(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Wolf Wallpaper/" + name);
    }

    /**
     * Reads an asset from the first gallery's folder, so a test can compare an exported file with
     * the photo it came from.
     */
    static byte[] asset(String file) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("Gallery98520/gallery_0/" + file)) {
            return in.readAllBytes();
        }
    }

    /** The started chooser's target: ATTACH_DATA of a content uri. */
    static void assertSetAsChooser(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, target.getAction());
        // A file: uri here fails the check, because the target must carry a content uri.
        assertEquals("content", target.getData().getScheme());
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
     * throws for rows off screen. The tests only use positions 0 to 2, after setup has laid out
     * the grid.
     */
    static View thumbnail(Gallery98520 gallery, int position) {
        return gallery.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static void grant() {
        // Grants the storage permission on the application's shadow, so the app skips its request
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSION);
    }

    /**
     * The MediaStore that the app (targetSdk 28) has on a device, where a row may still name its
     * file's _data; Robolectric's own refuses that, as it does for apps of API 29 on.
     */
    public static final class LegacyMediaStore extends ContentProvider {
        /**
         * Maps each inserted _data path to its row id. Ids count from 1 in insertion order, and a
         * fresh provider starts empty.
         */
        private final Map<String, Long> ids = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media._ID });
            // Only selectionArgs[0] is matched, as a stored path; the selection text and
            // projection are ignored. An unknown path gives an empty cursor, so the caller sees no
            // existing row.
            if (ids.containsKey(selectionArgs[0])) {
                cursor.addRow(new Object[] { ids.get(selectionArgs[0]) });
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // For example, the first new path is stored with id 1 and gets .../1 back, and a
            // second distinct path gets 2.
            ids.put(values.getAsString(MediaStore.Images.Media.DATA), ids.size() + 1L);
            return ContentUris.withAppendedId(uri, ids.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUpMediaStore() {
        // Registers the provider under the MediaStore authority, so the app's resolver calls in
        // each test reach this map.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void gridWallpaperItemExportsThePhotoAndStartsTheSetAsChooser() throws Exception {
        grant();
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();

        // Position 1 must export the green square photo. A handled menu item returns true.
        assertTrue(gallery.onContextItemSelected(Screens.contextMenuItem(thumbnail(gallery, 1), 1)));
        assertArrayEquals(asset("wolf_green_square.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        assertSetAsChooser(shadowOf(gallery).getNextStartedActivity());

        // The same photo again goes to wallpaper1.jpg, because wallpaper.jpg already exists from
        // the first export.
        gallery.onContextItemSelected(Screens.contextMenuItem(thumbnail(gallery, 1), 1));
        assertTrue(exported("wallpaper1.jpg").exists());
    }

    @Test
    public void viewerWallpaperItemSetsThePhotoOnScreen() throws Exception {
        grant();
        // Opens the viewer at position 3, whose photo is the yellow diamond.
        Gallery98520_Content viewer = Robolectric.buildActivity(Gallery98520_Content.class, GalleryTest.viewerIntent(3)).setup().get();

        assertTrue(shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper));
        assertArrayEquals(asset("wolf_yellow_diamond.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        assertSetAsChooser(shadowOf(viewer).getNextStartedActivity());

        // the same from the long-press menu of the photo on screen
        View photo = GalleryTest.page(viewer, 3).findViewById(R.id.photo);
        // The long-press route exports to wallpaper1.jpg, since the menu route above has already
        // taken wallpaper.jpg.
        assertTrue(viewer.onContextItemSelected(Screens.contextMenuItem(photo, 1)));
        assertArrayEquals(asset("wolf_yellow_diamond.jpg"), Files.readAllBytes(exported("wallpaper1.jpg").toPath()));
        assertSetAsChooser(shadowOf(viewer).getNextStartedActivity());
    }

    @Test
    public void withoutThePermissionItIsRequestedAndOnlyAGrantGoesOn() {
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();
        gallery.onContextItemSelected(Screens.contextMenuItem(thumbnail(gallery, 0), 1));
        // Without a grant the action stops at a permission request with code 2. Robolectric
        // records the request and starts its ACTION_REQUEST_PERMISSIONS activity.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gallery).getNextStartedActivity().getAction());

        String[] permissions = { PERMISSION };
        gallery.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_DENIED });
        // A denied result leaves the pending action undone, so nothing is started.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        gallery.onRequestPermissionsResult(2, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
        // A granted result resumes the pending action and starts the chooser.
        assertSetAsChooser(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void whenARationaleIsDueItsDialogsOkRequestsThePermission() {
        Gallery98520_Content viewer = Robolectric.buildActivity(Gallery98520_Content.class, GalleryTest.viewerIntent(0)).setup().get();
        // With a rationale due, the app shows a dialog before it asks, so no request is recorded
        // yet.
        shadowOf(viewer.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);

        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(viewer).getLastRequestedPermission());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted to the main looper, so the request is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
    }

    /**
     * The device's wallpaper service: it takes the stream and announces the change. (Robolectric's
     * own shadow of WallpaperManager does not load on SDK 35.)
     */
    @Implements(WallpaperManager.class)
    public static class DeviceWallpaperManager {
        /**
         * Static, so it keeps the last bytes set, even across tests.
         */
        static byte[] wallpaper;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Builds a WallpaperManager through Robolectric without running its constructor.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setStream(InputStream data) throws IOException {
            // Takes the whole stream and then broadcasts the change, so the app's receiver can
            // react as it would on a device.
            wallpaper = data.readAllBytes();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        }
    }

    @Test
    @Config(shadows = DeviceWallpaperManager.class)
    public void withNothingToTakeTheChooserTheWallpaperIsSetAndTheToastShowsOnce() throws Exception {
        grant();
        // With checking on, startActivity throws when no activity matches, so the chooser cannot
        // start and the app falls back to setting the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery98520 gallery = Robolectric.buildActivity(Gallery98520.class).setup().get();
        gallery.onContextItemSelected(Screens.contextMenuItem(thumbnail(gallery, 2), 1));
        // Delivers the wallpaper-changed broadcast, which shows the toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(asset("wolf_blue_triangle.jpg"), DeviceWallpaperManager.wallpaper);
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        // a change that the app did not start shows nothing
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at 1, because the second broadcast is one the app did not start.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
