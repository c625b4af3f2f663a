/*
 * Shows a grid of photos bundled in the app's assets and lets the user open one, set it as
 * wallpaper or share it. onCreate sizes square cells from the display and builds a RecyclerView
 * with PhotoAdapter, which loads thumbnails through BitmapCache and reports taps back through
 * PhotoClickListener. A tap starts the detail activity with the position, while a long press
 * builds a context menu whose item ids are adapter positions and whose group ids pick the action
 * in onContextItemSelected. Sharing sends a content URI; the wallpaper path may first request
 * storage permission, holding the position in pendingItemId until onRequestPermissionsResult. It
 * then either exports the asset and offers a chooser or streams it to WallpaperManager, and a
 * receiver registered for the activity's lifetime confirms with a toast.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery98520 extends AndromoActivity implements
        PhotoClickListener {

    // feature enable flags
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Not reassigned in this class, so holders get a context menu listener and the share entry is
     * added.
     */
    private static boolean shareEnabled = true;

    /**
     * Activity title for analytics.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery98520_activity_title);
    }

    /**
     * Activity type for analytics.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index"; //$NON-NLS-1$
    }
    
    /**
     * Flag to enable/disable window coloring from a theme.
     */
    @Override
    protected boolean getHandleCustomWindowColor() {
        // make no changes to system bar colors
        return false;
    }

    /**
     * An array of class names used for parent activity lookup.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /*
     * Return true if this activity shows details of a single entry.  
     */
    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Returns whether the parent of the current activity is reachable.
     */ 
    @Override
    protected boolean isParentReachable() {
        return parentHelper.isReachable(this, "material");
    }
    
    /**
     * Returns whether the action bar should be shown.
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Provide support for backwards compatible navigation mechanism.
     */
    static private AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();
    
    /**
     * Inner, non-static receiver so it can read and clear the activity's wallpaperPending flag.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Every wallpaper change arrives here, not only ones made by this activity; the flag
            // limits the toast to sets started by setAsWallpaper or showSetAsChooser, and clearing
            // it stops a second broadcast from toasting again.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    /**
     * Request code used by the rationale dialog's requestPermissions call; set to 2 before use so
     * it matches the case handled in onRequestPermissionsResult.
     */
    int permissionRequest;
    /* theme id, resolved in onCreate */
    int themeId = -1;

    /* saved index of the list view */
    private int savedIndex = -1;

    /* flag for whether a wallpaper set is in process */
    private boolean wallpaperPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it stays live for the whole
     * activity lifetime.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /* dimensions for the recycler view items and layout */
    private int itemWidth = 0;
    /**
     * Column count computed in onCreate from the display width and handed to GridLayoutManager.
     */
    private int spanCount = 0;
    /**
     * 1 selects the grid layout and the spacing decoration in onCreate; 0 or any other value gives
     * a single-column LinearLayoutManager.
     */
    private int layoutType = 1;

    /**
     * Callback from the PhotoAdapter indicating that the user clicked on a photo.
     */
    @Override
    public final void onPhotoClicked(int index) {
        // The detail class is looked up by name at run time; if it cannot be found the tap is
        // dropped with no message.
        try {
            final Class<?> detailClass = Class.forName("wolf.wallpaper.queruhd.Gallery98520_Content"); //$NON-NLS-1$
            Intent detailIntent = new Intent(this, detailClass);
            // CLEAR_TOP removes activities above an existing detail activity in the task instead
            // of stacking another on top.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the adapter position under index_position; it can be -1
            // if the holder was unbound when tapped.
            detailIntent.putExtra("index_position", index); //$NON-NLS-1$
            IntentLauncher.launch(this, detailIntent);
        } catch (ClassNotFoundException e) {
            /* ignore */
        }
    }

    /**
     * Grid adapter for {@link RecyclerView}s supplied with this activity.
     */
    public final static class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        /**
         * File names relative to the gallery_0 asset folder, read once in the constructor; the
         * length fixes the item count.
         */
        String[] photoFiles;
        int photoListResId = R.array.Gallery98520_photo_index_files;
        private final PhotoClickListener clickListener;
        /**
         * Shared instance from BitmapCache.getInstance, queried by asset path for each bound
         * thumbnail.
         */
        private BitmapCache imageLoader = null;
        /**
         * Edge length in pixels of each square thumbnail, equal to the final itemWidth computed in
         * onCreate.
         */
        private int itemSize;
        Resources resources;

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener,
                        View.OnCreateContextMenuListener {

            private PhotoClickListener listener;
            ImageView thumbnail = null;

            /**
             * The whole item view is the click target, the context menu listener is added only
             * when at least one menu entry can appear, and the thumbnail is forced to an itemSize
             * by itemSize square so every cell matches the column width.
             */
            public PhotoViewHolder(View itemView, int itemSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                // A layout without a thumbnail view keeps its own sizing; onBindViewHolder then
                // skips loading for it.
                if (this.thumbnail != null) {
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
                    this.thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition gives the position at tap time and returns -1
                    // (RecyclerView.NO_POSITION) for a holder no longer bound; the value is
                    // forwarded unchanged.
                    final int position = getAdapterPosition();
                    listener.onPhotoClicked(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each menu item's id and the group id names the action, 1
                // for wallpaper and 3 for share; onContextItemSelected decodes both.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            // Fixed by the resource array read in the constructor; nothing in the adapter changes
            // it.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                // Same folder prefix that getPhotoPath prepends, so both build paths into the same
                // asset folder.
                final String photoPath = "Gallery98520/gallery_0/" + this.photoFiles[position];
                final ImageViewTarget target = new ImageViewTarget(photoViewHolder.thumbnail, photoPath);
                // The tag holds the path the view is waiting for while loadBitmap works with the
                // target; when the cache already has the bitmap it is shown at once and the tag is
                // cleared, since no load is pending.
                photoViewHolder.thumbnail.setTag(photoPath);
                BitmapDrawable lookupBitmap = imageLoader.loadBitmap(photoPath, target);
                if (lookupBitmap != null) {
                    photoViewHolder.thumbnail.setImageDrawable(lookupBitmap);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflated with the parent for its layout params but not attached; RecyclerView
            // attaches the view itself.
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(v, itemSize, clickListener);
        }

        /**
         * Reads the photo list once; itemSize must be final at this point because every holder
         * created later takes it.
         */
        public PhotoAdapter(Context context, int itemSize, PhotoClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            imageLoader = BitmapCache.getInstance(context);
            resources = context.getResources();
            this.photoFiles = resources.getStringArray(photoListResId);
            this.itemSize = itemSize;
            this.clickListener = listener;
        }
    }

    /**
     * Activity flow follows the onCreate -> onStart -> onResume sequence.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setup the broadcast receiver to listen for wallpaper status
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy, so the receiver also hears broadcasts sent
        // while a chooser or wallpaper app is in front.
        registerReceiver(wallpaperReceiver, filter);

        // resolve the theme id once
        if (themeId == -1) {
            // -1 marks an unresolved theme, so the lookup happens only once per instance.
            themeId = FeedUtils.getThemeId(this); 
        }

        setToolbarTitle(R.string.Gallery98520_activity_title);

        // recycler view
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            
            // Worked example: a 1000 by 1800 display gives min(333, 600) = 333, so 1000 / 333 = 3
            // columns; as 3 is below 3.003 the count rises to 4 and each cell becomes 1000 / 4 =
            // 250. A 1080 by 1920 display gives 360, exactly 3 columns, and stays at 360. Rounding
            // the count up shrinks cells instead of leaving a gap at the edge.
            itemWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            spanCount = display.getWidth() / itemWidth;
            if (spanCount <  display.getWidth() / (double) itemWidth) {
                spanCount++;
            }
            itemWidth = display.getWidth() / spanCount;

            // Item count and cell size do not depend on content, so the fixed-size hint holds.
            this.recyclerView.setHasFixedSize(true);

            // Typed as LinearLayoutManager because GridLayoutManager is a subclass, so one
            // variable covers every case.
            final LinearLayoutManager layoutManager;
            switch (layoutType) {
            case 0:
                layoutManager = new LinearLayoutManager(this); 
                break;
            case 1: 
                layoutManager = new GridLayoutManager(this, spanCount);
                break;
            default:
                layoutManager = new LinearLayoutManager(this);
                break;
            }
            this.layoutManager = layoutManager;

            this.recyclerView.setLayoutManager(this.layoutManager);

            // The adapter receives the recomputed itemWidth, not the first estimate, so thumbnails
            // match the column width.
            this.adapter = new PhotoAdapter(this, itemWidth, this);
            
            if (layoutType == 1) {
                // Spacing is added only around grid cells; the linear layouts get no decoration.
                this.recyclerView.addItemDecoration(new SpacingDecoration(this, 4.0F)); 
            }
            
            this.recyclerView.setAdapter(this.adapter);
        }
        
        // optional banner ad
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Banner placement in the content area; onDelayedAdLoad makes the same call again.
        AdBanner.showContentAdWithOptions(this, contentAdLayout, AdSettings.Placement.CONTENT, false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Undoes the registration made in onCreate.
        super.onDestroy();

        // unregister the broadcast receiver
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    PhotoAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Adapter position of the pending wallpaper request, held across the asynchronous permission
     * dialog so onRequestPermissionsResult can finish it.
     */
    private int pendingItemId;
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 comes from both request paths in onContextItemSelected; an empty result or a
            // denial drops the request without a message.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
            }
            break;
            default: {
                // Other request codes go to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            break;
        }
    }
    
    /**
     * Copies a photo from the assets into the public pictures folder.
     * 
     * @param photoIndex the index of the photo to export.
     * @param fixedFile whether the exported file is named "wallpaper" instead of the asset name.
     * @return the file URI of the exported photo, or null if there is none.
     */
    private Uri exportPhotoUri(int photoIndex, boolean fixedFile) {
        // Starts as the asset path URI and becomes the file URI of the exported copy, or null when
        // no export path is formed; showSetAsChooser uses its path to find the MediaStore row.
        Uri uri = null;

        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
            uri = Uri.parse(photoPath);
            if (uri != null) {
                File outputFile = null;
                String exportDir = null;

                // Last segment of the asset path, for example photo.png gives extension .png; with
                // fixedFile the extension is kept and the base renamed, so the first export is
                // wallpaper.png.
                String exportFile = uri.getLastPathSegment();
                String exportExt = exportFile.substring(exportFile.lastIndexOf("."));
                if (fixedFile) {
                    if (exportFile == null || "".equals(exportFile)) {
                        exportFile = "wallpaper";
                        exportExt = ".jpg";
                    } else {
                        exportExt = exportFile.substring(exportFile.lastIndexOf("."));
                        exportFile = "wallpaper";
                    }
                } else {
                    if (exportFile == null || "".equals(exportFile)) {
                        exportFile = "image";
                        exportExt = ".jpg";
                    }
                }

                final File exportDirFile;
                // API 8 and above use the public Pictures directory; older versions build the same
                // Pictures path by hand under external storage, both with a Wolf Wallpaper
                // subfolder.
                if (Build.VERSION.SDK_INT >= 8) {
                    exportDirFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Wolf Wallpaper");
                } else {
                    exportDirFile = new File(Environment.getExternalStorageDirectory() +
                            File.separator + "Pictures" +
                            File.separator + "Wolf Wallpaper");
                }

                // Created on demand; writing here needs WRITE_EXTERNAL_STORAGE, which
                // onContextItemSelected checks before the wallpaper path runs.
                if (!exportDirFile.exists()) {
                    exportDirFile.mkdirs();
                }
                exportDir = exportDirFile.getAbsolutePath();

                if (exportDir != null) {
                    // Never overwrites an earlier export: repeated calls give wallpaper.png,
                    // wallpaper1.png, wallpaper2.png and so on.
                    exportDir = uniqueFilePath(exportDir, exportFile, exportExt);
                }
                if (exportDir != null) {
                    uri = Uri.parse(exportDir);
                    if (uri != null) {
                        // getPath drops the file scheme, leaving the plain filesystem path to
                        // write to.
                        outputFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }
                if (outputFile != null) {
                    try {
                        // A failed copy is only logged; the URI is still returned, pointing at a
                        // file that may be partial or absent.
                        copyStream(getResources().getAssets().openFd(photoPath), outputFile);
                        // Asks the media scanner to index the new file; findMediaUri inserts a row
                        // itself if the file is not yet indexed.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return uri;
    }

    private static Uri findMediaUri(Context context, File file) {
        // The query matches the DATA column against this absolute path exactly, so it must be
        // spelled the way the file was indexed.
        final String fileName = file.getAbsolutePath();
        final ContentResolver resolver = context.getContentResolver();
        Uri foundUri = null;

        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {
                    MediaStore.Images.Media._ID
                },
                MediaStore.Images.Media.DATA + "=? ", //$NON-NLS-1$
                new String[] {
                    fileName
                }, null);
        // A file already known to MediaStore is reused by its _ID. Otherwise a new row is
        // inserted, but only if the file exists on disk.
        if (cursor != null && cursor.moveToFirst()) {
            final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int id = cursor.getInt(idColumn);
            foundUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    String.valueOf(id));
        }
        else if (file.exists()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, fileName);
            // insert returns the URI of the new row, which the caller hands to the chooser.
            foundUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // Closed on both branches, after the id has been read.
        if (cursor != null) {
            cursor.close();
        }
        return foundUri;
    }

    private static String uniqueFilePath(String directory, String fileName, String extension) {
        // Counts up from 1 until a free name is found, for example wallpaper.jpg, then
        // wallpaper1.jpg; the file scheme prefix lets callers parse the result as a URI.
        String uniqueName = fileName + extension;
        File testFile = new File(directory, uniqueName);
        int i = 0;
        while (testFile.exists()) {
            i++;
            uniqueName = fileName + i + extension;
            testFile = new File(directory, uniqueName);
        }
        return "file://" + directory + File.separator + uniqueName;
    }

    private static void copyStream(final AssetFileDescriptor assetFile, final File outputFile)
            throws IOException {
        // 8 KB chunks; writing only count bytes handles short reads, and read returning -1 ends
        // the loop.
        final byte[] buffer = new byte[8192];
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(assetFile.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(outputFile)); 
            int count = -1;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown after logging so exportPhotoUri's catch sees the failure.
            throw e;
        } finally {
            try {
                // Closing the buffered output flushes the last chunk, so the file is complete only
                // after this block.
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Retrieve the asset path of a photo.
     * 
     * @param photoIndex the index to photos as laid out in the array resource Gallery98520_photo_files.
     * @return the asset path of the photo, or an empty string if the entry is empty.
     */
    private String getPhotoPath(int photoIndex) {
        // The index is an adapter position, so this array has to line up with the adapter's photo
        // list; an index outside it, such as -1, throws ArrayIndexOutOfBoundsException.
        String[] dataSource = getResources().getStringArray(R.array.Gallery98520_photo_files);
        String resourceUri = null;
        if (dataSource[photoIndex] != "") {
            resourceUri = "Gallery98520/gallery_0/" + dataSource[photoIndex];
        } else {
            resourceUri = "";
        }
        return resourceUri;
    }

    /**
     * On API 9 and above, or when RatingPrompt.isEnabled is true, the chooser path is taken; only
     * otherwise is the asset streamed straight to WallpaperManager.
     */
    private void setAsWallpaper(int itemId) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= 9 || RatingPrompt.isEnabled()) {
                showSetAsChooser(itemId);
            } else {
                String photoPath = getPhotoPath(itemId);
                if (photoPath != "") {
                    try {
                        // Set before the stream so the WALLPAPER_CHANGED broadcast finds it, and
                        // reset on failure so a later change made elsewhere does not toast.
                        wallpaperPending = true;
                        // try-with-resources closes the asset stream whether setStream succeeds or
                        // throws.
                        try (InputStream ins = getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(ins);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    // attempts to launch the app chooser, setting the wallpaper directly if no chooser is found.
    private void showSetAsChooser(int itemId) {
        // Reads the asset path only to check it is non-empty; exportPhotoUri resolves it again
        // from the same index.
        if (wallpaperEnabled) {
            String photoPath = getPhotoPath(itemId);
            if (photoPath != "")
            {
                // wallpaperEnabled is true inside this branch, so the export is always named
                // wallpaper plus the asset's extension.
                Uri photoUri = exportPhotoUri(itemId, wallpaperEnabled);
                // The MediaStore URI, not the file URI, goes into the intent; if none is found the
                // method ends without any action or message.
                Uri mediaUri = findMediaUri(this, new File(photoUri.getPath()));
                if (mediaUri != null) {
                    final Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                    setAsIntent.setDataAndType(mediaUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");
                    // The grants let whichever app the user picks open the MediaStore row.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                         Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    final Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK starts the chooser in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the chooser, the rating prompt is shown if
                        // available; otherwise the asset is streamed to WallpaperManager as in
                        // setAsWallpaper.
                        if (RatingPrompt.isAvailable()) {
                            RatingPrompt.show(this);
                        } else {
                            try {
                                if (photoPath != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream ins = getResources().getAssets().open(photoPath)) {
                                            WallpaperManager.getInstance(this).setStream(ins);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e2) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            catch (NullPointerException e1) {
                                /* ignore */
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Share or set as wallpaper for items in the photo index.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids are adapter positions set in onCreateContextMenu; -1, an unbound holder, goes
        // to the base class untouched.
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId()) {
            // Group 2 is consumed with no action and still returns true.
            case 2: {
                // no action for this group
                break;
            }
            case 1: {
                // wallpaper switch
                if (wallpaperEnabled) {
                    // The code and position are stored first so both the rationale dialog and the
                    // permission callback can reach them later.
                    permissionRequest = 2;
                    pendingItemId = itemId;
                    // Already granted goes straight to setAsWallpaper; otherwise the rationale
                    // dialog or a direct request runs, and the work resumes in
                    // onRequestPermissionsResult.
                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            final DialogInterface.OnClickListener dialogButtonClicked = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel does nothing, so the stored position is simply left
                                    // unused.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery98520.this,
                                                new String[] {
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                }, permissionRequest);
                                    }
                                }
                            };

                            new AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, dialogButtonClicked)
                                    .setNegativeButton(android.R.string.cancel, dialogButtonClicked)
                                    .create()
                                    .show();
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[] {
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    },
                                    2);
                        }
                    } else {
                        setAsWallpaper(pendingItemId);
                    }
                }
                break;
            }
            case 3: {
                // share intent
                Intent sendIntent = null;
                if (shareEnabled) {
                    // No storage permission is requested for sharing; the asset is sent by content
                    // URI without being exported.
                    sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("image/jpeg");

                    String photoPath = getPhotoPath(itemId);
                    if (photoPath != "") {
                        // Content URI built from the FileAssetProvider authority with the asset
                        // path appended, wrapped in a chooser titled by share_using.
                        sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://wolf.wallpaper.queruhd.provider.FileAssetProvider/" + photoPath));
                        sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                    } else {
                        // An empty path leaves no intent, so nothing starts.
                        sendIntent = null;
                    }
                }

                if (sendIntent != null) {
                    startActivity(sendIntent);
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Handled groups report the menu selection as consumed.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Process top-level menu items.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the banner ad once the delayed ad load happens.
     */
    @Override
    public void onDelayedAdLoad() {
        // Repeats the banner call from onCreate once the base class signals the delayed load.
        super.onDelayedAdLoad();

        // Ad Banners
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdBanner.showContentAdWithOptions(this, contentAdLayout, AdSettings.Placement.CONTENT, false);
    }

    /*
     * Load photo_index_main as the content view.
     */
    @Override
    protected void setContentView() {
        // Supplies the layout with the recycler and contentAdLayout views that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main);
    }
}
