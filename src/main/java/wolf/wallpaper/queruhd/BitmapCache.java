/*
 * Decodes photos from the app's assets at a size fitted to the target view, and keeps them in an
 * LRU cache keyed by path and size. loadBitmap answers from the cache when it can. Otherwise it
 * queues a decode on a single background thread, stores the result and posts it to the target on
 * the main thread. getInstance keeps one instance, built from the application's resources so that
 * no activity is held.
 */
package wolf.wallpaper.queruhd;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One per application: decodes asset photos on a background thread, scaled down to the size of
 * the view they are for, and keeps them in a memory LRU cache.
 */
public final class BitmapCache {
    private static BitmapCache instance;

    private final Resources resources;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so decodes run one at a time in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bounded to an eighth of the heap the VM may use, counted in bytes by sizeOf. A 256 MB limit
     * gives a 32 MB cache, and the least recently used drawables are evicted past that.
     */
    private final LruCache<String, BitmapDrawable> cache =
            new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, BitmapDrawable value) {
                    return value.getBitmap().getByteCount();
                }
            };

    private BitmapCache(Context context) {
        resources = context.getApplicationContext().getResources();
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context);
        }
        return instance;
    }

    /**
     * Returns the cached drawable at once, or null after starting a load that hands the drawable
     * to the target on the main thread.
     */
    public BitmapDrawable loadBitmap(final String assetPath, final ImageViewTarget target) {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        ViewGroup.LayoutParams params = target.imageView.getLayoutParams();
        // A view without a positive size falls back to the screen's size. This covers null layout
        // params and the negative match_parent and wrap_content values.
        final int width = params != null && params.width > 0 ? params.width : metrics.widthPixels;
        final int height = params != null && params.height > 0 ? params.height : metrics.heightPixels;
        // The size is part of the key, so one photo asked for at two sizes is decoded and cached
        // twice, e.g. under "a.jpg@1080x1920".
        final String key = assetPath + "@" + width + "x" + height;

        BitmapDrawable cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A failed decode is not cached but is still posted; onLoaded then ignores the
                // null.
                final BitmapDrawable drawable = decode(assetPath, width, height);
                if (drawable != null) {
                    cache.put(key, drawable);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onLoaded(drawable);
                    }
                });
            }
        });
        // Null means the caller keeps its current image until the target is called back.
        return null;
    }

    private BitmapDrawable decode(String assetPath, int width, int height) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the dimensions, without allocating pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = resources.getAssets().open(assetPath)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // Doubles the sample size while the halved image would still cover the target in both
            // directions, so the result is never smaller than asked. A 4000x3000 photo for 900x700
            // goes 1, 2, 4 and stops because 500 < 900, so it decodes to 1000x750.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // The stream is opened again because the bounds pass has consumed the first one.
            try (InputStream in = resources.getAssets().open(assetPath)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                return bitmap == null ? null : new BitmapDrawable(resources, bitmap);
            }
        } catch (IOException e) {
            Log.w("BitmapCache", "Unable to read " + assetPath, e);
            return null;
        }
    }
}
