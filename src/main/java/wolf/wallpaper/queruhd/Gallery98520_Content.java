/*
 * Each page is a PhotoViewerFragment built from three parallel string arrays: file names, titles
 * and captions. The captionsVisible flag is saved and restored under "CaptionState", passed to new
 * fragments through getItem, and re-applied to live pages on scroll, selection and toggle through
 * the adapter's map of weak references. Both wallpaper menu entries first check
 * WRITE_EXTERNAL_STORAGE. They then stream the asset into WallpaperManager, or export it to public
 * Pictures storage and offer an ACTION_ATTACH_DATA chooser on its MediaStore URI. Sharing copies
 * the asset to private files and sends a FileProvider URI. The WALLPAPER_CHANGED receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package wolf.wallpaper.queruhd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Photo viewer that pages through the gallery's bundled asset images and offers caption toggling,
 * set-as-wallpaper and share. It listens to its own pager through the OnPageChangeListener callbacks below.
 */
public class Gallery98520_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Both are created in onCreate; applyCaptionState and the menu handlers use them without null
     * checks, so they must run after onCreate.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * Static, so one helper is shared by every instance; isParentReachable asks it with the
     * "material" key.
     */
    private static AndromoActivity.ParentHelper parentReachabilityHelper = new AndromoActivity.ParentHelper();
    /**
     * When true, onCreate jumps the pager to the "index_position" intent extra, if present,
     * without animation.
     */
    private boolean restoreIndexFromExtras = true;
    /**
     * Read once per instance from FeatureFlags in the constructor; it gates the menu items, the
     * context menu entry and both wallpaper paths.
     */
    private boolean canSetWallpaper;
    private boolean canShare;
    /**
     * Besides giving the first caption state, when false onCreateOptionsMenu removes the captions
     * toggle entirely.
     */
    private boolean captionsEnabledByDefault;
    private final BroadcastReceiver wallpaperChangedReceiver;
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on IOException or once
     * the receiver has shown its toast, so only that attempt gets a success message.
     */
    private boolean awaitingWallpaperResult;
    private boolean captionsVisible;
    private BitmapCache bitmapCache;
    /**
     * Set to 2 by checkPermissionThenSetWallpaper; onRequestPermissionsResult matches the literal
     * 2, so the two must stay equal.
     */
    private int permissionRequestCode;

    /**
     * While dragging, the page being left and the next one are both on screen, so both get the
     * current caption state without animation; position + 1 past the last page is dropped by
     * applyCaptionState's bounds check.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        applyCaptionState(position, this.captionsVisible, false);
        applyCaptionState(position + 1, this.captionsVisible, false);

    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * Clears the pager's pendingFragment on every selection, then re-applies caption state to the
     * newly selected page.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.pendingFragment = null;
        applyCaptionState(position, this.captionsVisible, false);
    }

    /**
     * The weak map lets onOptionsItemSelected reach pages that are alive without keeping destroyed
     * fragments in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are page positions; destroyItem clears the reference but leaves the key, so a
         * lookup can return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        @Override
        public int getCount() {
            // The page count comes from the files array on every call; getItem indexes titles and
            // captions at the same position, so those arrays need at least as many entries.
            return Gallery98520_Content.this.getResources().getStringArray(R.array.Gallery98520_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = Gallery98520_Content.this.getResources();
            if (res != null) {
                String[] files = res.getStringArray(R.array.Gallery98520_photo_files);
                String[] titles = res.getStringArray(R.array.Gallery98520_photo_titles);
                String[] captions = res.getStringArray(R.array.Gallery98520_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Builds the same asset path as getPhotoAssetPath, so a files entry "a.jpg"
                    // becomes "Gallery98520/gallery_0/a.jpg"; the shared bitmapCache is only set
                    // after onCreate has run.
                    return PhotoViewerFragment.newInstance("Gallery98520/gallery_0/" + files[position], titles[position], captions[position], captionsVisible, bitmapCache);
                } else {
                    return null;
                }
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter returns the fragment it already holds for this position,
            // or otherwise creates one through getItem; applyCaptionState relies on this to fetch
            // a page's fragment.
            PhotoViewerFragment fragment = (PhotoViewerFragment) super.instantiateItem(container, position);
            if (fragment != null) {
                // Any older reference for the position is cleared before being replaced, so the
                // map holds one entry per position.
                if (fragments.get(position) != null) {
                    fragments.get(position).clear();
                }
                fragments.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragment;
        }
    }

    public Gallery98520_Content() {
        // captionsVisible starts at the default here, and onCreate overwrites it from the saved
        // bundle when there is one.
        this.canSetWallpaper = !FeatureFlags.isWallpaperDisabled();
        this.canShare = true;
        this.captionsEnabledByDefault = true;
        this.wallpaperChangedReceiver = new WallpaperSetReceiver();
        this.awaitingWallpaperResult = false;
        this.captionsVisible = this.captionsEnabledByDefault;
        this.bitmapCache = null;
        this.permissionRequestCode = 0;
    }

    private Uri exportPhotoToStorage(int photoIndex, boolean forWallpaper) {
        Uri resultUri = null;
        String photoAssetPath = getPhotoAssetPath(photoIndex);
        if (photoAssetPath != "") {
            Uri assetUri = Uri.parse(photoAssetPath);
            if (assetUri != null) {
                File file = null;
                String lastPathSegment = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "a.jpg" gives ".jpg".
                String extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                // For wallpapers the base name is replaced by "wallpaper" while the extension is
                // kept, so repeated exports become wallpaper.jpg, wallpaper1.jpg and so on; other
                // exports keep the asset's own name unless it is empty.
                if (forWallpaper) {
                    if (!(lastPathSegment == null || "".equals(lastPathSegment))) {
                        extension = lastPathSegment.substring(lastPathSegment.lastIndexOf("."));
                        lastPathSegment = "wallpaper";
                    } else {
                        lastPathSegment = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (lastPathSegment == null || "".equals(lastPathSegment)) {
                    lastPathSegment = "image";
                    extension = ".jpg";
                }
                File directory;
                // API 8 and later use the platform's public Pictures directory; older builds
                // assemble the same path by hand under external storage.
                if (Build.VERSION.SDK_INT >= 8) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Wolf Wallpaper");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Wolf Wallpaper");
                }
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String absolutePath = directory.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = Gallery98520_Content.uniqueFileUrl(absolutePath, lastPathSegment, extension);
                }
                if (absolutePath != null) {
                    resultUri = Uri.parse(absolutePath);
                    if (resultUri != null) {
                        file = new File(resultUri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        Gallery98520_Content.copyAssetToFile(getResources().getAssets().openFd(photoAssetPath), file);
                        // The scan broadcast lets MediaStore pick up the new file;
                        // findOrInsertMediaUri then looks it up by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return resultUri;
    }

    /**
     * Looks up the MediaStore image row whose DATA column equals the file's absolute path and
     * returns a content URI with its _ID appended, for example EXTERNAL_CONTENT_URI/42. The scan
     * requested just before runs asynchronously, so when no row exists yet and the file is on
     * disk, a row holding only the path is inserted instead. It returns null when the file is
     * missing. Try-with-resources closes the cursor on every return.
     */
    private static Uri findOrInsertMediaUri(Context context, File targetFile) {
        ContentResolver resolver = context.getContentResolver();
        String filePath = targetFile.getAbsolutePath();
        try (Cursor existingRow = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null)) {
            if (existingRow != null && existingRow.moveToFirst()) {
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(existingRow.getInt(existingRow.getColumnIndex(MediaStore.Images.Media._ID))));
            } else if (targetFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    // Appends a counter to the base name until no file with that name exists.
    private static String uniqueFileUrl(String dir, String fileNameBase, String ext) {
        String fileName = fileNameBase + ext;
        File targetFile = new File(dir, fileName);
        int counter = 0;
        while (targetFile.exists()) {
            counter++;
            fileName = fileNameBase + counter + ext;
            targetFile = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }

    private void checkPermissionThenSetWallpaper() {
        // The code is stored before any branch so the rationale dialog's listener, which runs
        // later, requests with the same value.
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the user has denied before, a dialog explains why; the request is only made on
            // the positive button, and cancel does nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                final DialogInterface.OnClickListener onRequestClicked = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery98520_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery98520_Content.this.permissionRequestCode);
                        }
                    }
                };
                showPermissionRationale(getString(R.string.file_save_permission_request), onRequestClicked);
                return;
            }
            // The outcome arrives in onRequestPermissionsResult, which sets the wallpaper from
            // whatever page is current at that time.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            return;
        } else {
            // With permission already held, the wallpaper is set straight away from the current
            // page.
            setWallpaperFromAsset(this.pager.getCurrentItem());
            return;
        }
    }

    /**
     * Positions outside 0..count-1 are ignored, which makes position + 1 in onPageScrolled safe on
     * the last page; fetching through instantiateItem can create the page's fragment if it does
     * not exist yet.
     */
    private void applyCaptionState(int page, boolean captionsVisible, boolean animated) {
        if (page >= 0 && page < this.pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, page);
            if (fragment != null) {
                fragment.setCaptionVisible(captionsVisible, animated);
            }
        }
    }

    /**
     * Copies the asset in 8 KiB chunks through buffered streams; an IOException is printed and
     * rethrown so exportPhotoToStorage's catch sees it.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File targetFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            int read;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Streams are closed on success and on failure; a failing close replaces any earlier error.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * The same listener is attached to both buttons, so the listener must check which to tell OK
     * from Cancel.
     */
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    /**
     * Copies the asset into private app storage under a millisecond timestamp name that keeps the
     * original extension, then shares it through the app's ".provider" FileProvider, granting
     * the receiver read access to the URI. Any failure yields null.
     */
    private Intent buildShareIntent(int photoIndex) {
        Intent intent = null;
        if (this.canShare) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            String photoAssetPath = getPhotoAssetPath(photoIndex);
            if (photoAssetPath != "") {
                // The extension is taken from the asset path with its dot, so the private copy
                // keeps the image type.
                String extension = photoAssetPath.substring(photoAssetPath.lastIndexOf("."));
                String fileName = System.currentTimeMillis() + extension;
                File file = new File(getFilesDir(), fileName);
                try {
                    InputStream input = getAssets().open(photoAssetPath);
                    byte[] buffer = new byte[1024];
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    while (true) {
                        // Copies in 1 KiB chunks until read returns zero or less.
                        int read = input.read(buffer, 0, 1024);
                        if (read <= 0) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, read);
                    }
                    fileOutputStream.close();
                    input.close();
                    // The authority is the package name plus ".provider"; FileProvider needs a
                    // provider declared with exactly that authority and a path covering
                    // getFilesDir().
                    Uri shareUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                } catch (Exception e) {
                    intent = null;
                }
            } else {
                intent = null;
            }
        }
        return intent;
    }

    /**
     * Wraps the share intent in a chooser titled by share_using; it returns null when sharing is
     * off or the intent could not be built, and both callers check for null before starting it.
     */
    private Intent buildShareChooser(int photoIndex) {
        if (this.canShare) {
            Intent shareIntent = buildShareIntent(photoIndex);
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * Any index out of range, including -1, gives the empty-string result that every caller checks
     * before using the path.
     */
    private String getPhotoAssetPath(int photoIndex) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery98520_photo_files);
        if (photoIndex >= 0 && photoIndex < photoFiles.length && photoFiles[photoIndex] != "") {
            return "Gallery98520/gallery_0/" + photoFiles[photoIndex];
        }
        return "";
    }

    /**
     * The WallpaperManager stream path is used only below level 9 and when RatingPrompt is not
     * enabled; every other case goes through the "set as" chooser. awaitingWallpaperResult makes
     * the WALLPAPER_CHANGED receiver show a success toast.
     */
    private void setWallpaperFromAsset(int photoIndex) {
        if (this.canSetWallpaper) {
            String photoAssetPath;
            if (Build.VERSION.SDK_INT < 9 && !RatingPrompt.isEnabled()) {
                photoAssetPath = getPhotoAssetPath(photoIndex);
                if (photoAssetPath != "") {
                    try {
                        this.awaitingWallpaperResult = true;
                        // Try-with-resources closes the asset stream once setStream returns or
                        // throws.
                        try (InputStream input = getResources().getAssets().open(photoAssetPath)) {
                            WallpaperManager.getInstance(this).setStream(input);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        // The flag is cleared so a later, unrelated wallpaper change does not show
                        // the success toast.
                        this.awaitingWallpaperResult = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The direct path returns here and never falls through to the chooser, even when
                // the asset path is empty.
                return;
            }
            setWallpaperViaIntent(photoIndex);
        }
    }

    /**
     * Exports the asset under a "wallpaper" name, resolves its MediaStore content URI and offers
     * an ACTION_ATTACH_DATA chooser so the user picks which app applies it. When no activity
     * handles the chooser, it shows RatingPrompt if that is available, and otherwise sets the
     * wallpaper directly through WallpaperManager.
     */
    private void setWallpaperViaIntent(int photoIndex) {
        if (this.canSetWallpaper) {
            String photoAssetPath = getPhotoAssetPath(photoIndex);
            if (photoAssetPath != "") {
                Intent intent = null;
                Uri uri = null;
                File file = new File(exportPhotoToStorage(photoIndex, this.canSetWallpaper).getPath());
                if (file != null) {
                    uri = findOrInsertMediaUri(this, file);
                }
                if (uri != null) {
                    intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    // The MIME type is also given as a "mimeType" extra, next to the intent's
                    // type, for handlers that read it there.
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chosen handler in its own task.
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooser);
                    } catch (ActivityNotFoundException e) {
                        // When RatingPrompt is available it takes the place of the direct
                        // WallpaperManager fallback.
                        if (RatingPrompt.isAvailable()) {
                            RatingPrompt.show(this);
                            return;
                        }
                        try {
                            if (photoAssetPath != "") {
                                this.awaitingWallpaperResult = true;
                                try (InputStream input = getResources().getAssets().open(photoAssetPath)) {
                                    WallpaperManager.getInstance(this).setStream(input);
                                }
                                getActivityTitleForAnalytics();
                                return;
                            }
                            return;
                        } catch (IOException e2) {
                            this.awaitingWallpaperResult = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        } catch (NullPointerException e3) {
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery98520_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned variant and passes any other style through.
     * For example, DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage.
     */
    @Override
    protected int getDetailOverridesResId() {
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        return detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : detailOverridesResId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return parentReachabilityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on the group id given in onCreateContextMenu: group 1 sets the wallpaper and
     * group 3 shares. Group 2 is consumed with no action, and any other group goes to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        boolean handled = true;
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(menuItem);
        }
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.canSetWallpaper) {
                    checkPermissionThenSetWallpaper();
                    break;
                }
                break;
            case 2:
                break;
            case 3:
                if (this.canShare) {
                    Intent shareChooser = buildShareChooser(currentItem);
                    if (shareChooser != null) {
                        startActivity(shareChooser);
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(menuItem);
                break;
        }
        return handled;
    }

    /**
     * Caption state is restored and bitmapCache obtained before the adapter is attached, because
     * getItem passes both into every fragment it creates.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setToolbarTitle(R.string.Gallery98520_activity_title);
        if (bundle != null) {
            // A bundle without the key falls back to true, not to captionsEnabledByDefault.
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.captionsEnabledByDefault;
        }
        this.bitmapCache = BitmapCache.getInstance(this);
        // Registered here and unregistered in onDestroy; the field is final, so both calls use the
        // same receiver object.
        registerReceiver(this.wallpaperChangedReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // 16 dp is converted to pixels for the current screen, for example 32 px at density 2.0.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        int startIndex;
        if (this.restoreIndexFromExtras) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                startIndex = extras.getInt("index_position", -1);
            } else {
                startIndex = -1;
            }
            if (startIndex != -1) {
                this.pager.setCurrentItem(startIndex, false);
            }
        }
        // onDelayedAdLoad repeats the same call.
        AdBanner.showContentAdWithOptions(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT, false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.canSetWallpaper) {
            // The group ids 1 and 3 used here are what onContextItemSelected switches on.
            contextMenu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.canShare) {
            contextMenu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        // The inflated menu must contain the captions and set_as_wallpaper items; the share item
        // is added in code with R.id.share so onOptionsItemSelected handles it, and it always
        // shows as an action icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabledByDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!this.canSetWallpaper) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.canShare) {
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdBanner.showContentAdWithOptions(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            case R.id.captions:
                // The current page animates its caption change; other live pages from the weak map
                // change without animation, and pages created later get the new state through
                // getItem.
                this.captionsVisible = !this.captionsVisible;
                int currentItem = this.pager.getCurrentItem();
                applyCaptionState(currentItem, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    // Positions never created, or whose fragment was destroyed or collected, give
                    // null and are skipped.
                    PhotoViewerFragment photoViewerFragment = this.pagerAdapter.fragments.get(i) != null ? (PhotoViewerFragment) this.pagerAdapter.fragments.get(i).get() : null;
                    if (!(i == currentItem || photoViewerFragment == null)) {
                        photoViewerFragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                checkPermissionThenSetWallpaper();
                break;
            case R.id.share:
                Intent shareChooser = buildShareChooser(this.pager.getCurrentItem());
                if (shareChooser != null) {
                    startActivity(shareChooser);
                }
                break;
            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Literal 2 matches permissionRequestCode; a denied or empty result does nothing.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setWallpaperFromAsset(this.pager.getCurrentItem());
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        // onCreate has already read the same key; this reads it again with the same default of
        // true.
        if (bundle != null) {
            this.captionsVisible = bundle.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (bundle != null) {
            // The key "CaptionState" is read back in onCreate and onRestoreInstanceState.
            bundle.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void setContentView() {
        // The photo_main layout has to contain R.id.pager and R.id.contentAdLayout, since onCreate
        // looks up both.
        setContentView(R.layout.photo_main);
    }

    /**
     * Reacts to any WALLPAPER_CHANGED broadcast, but shows the toast only once per flagged
     * attempt, because it clears the flag after showing.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery98520_Content.this.awaitingWallpaperResult) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery98520_Content.this.awaitingWallpaperResult = false;
            }
        }
    }
}
