/*
 * Loads images from assets for the whole process. load answers at once from an LRU cache.
 * Otherwise it queues a decode on one background thread, caches the result and posts it to the
 * callback on the main thread. Callers show the returned drawable when it is non-null, and
 * otherwise wait for ImageLoadCallback to fill the view.
 */
package com.evvero.technology.world.football.highlight;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Decodes asset images off the main thread and keeps them in a memory cache.
 */
public final class ImageLoader {

    private static ImageLoader instance;

    private final Context context;
    /**
     * LruCache counts entries by default, so it keeps the 32 most recently used drawables whatever
     * their byte size.
     */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<>(32);
    /**
     * One worker thread, so decodes run one at a time, in the order they were requested.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(Context context) {
        // Holds the application context, so the long-lived singleton keeps no activity reachable.
        this.context = context.getApplicationContext();
    }

    /**
     * synchronized so that concurrent first calls create only one instance. The context argument
     * of later calls is ignored.
     */
    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    /**
     * Returns the cached image at once. Otherwise returns null, decodes the asset in the
     * background and hands it to the callback on the main thread; an unreadable asset is skipped.
     */
    public BitmapDrawable load(final String assetPath, final ImageLoadCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // A path requested twice before it reaches the cache is queued and decoded twice.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = context.getAssets().open(assetPath)) {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
                    // LruCache synchronizes internally, so this put on the worker thread can
                    // overlap with gets on the main thread.
                    cache.put(assetPath, drawable);
                    // The callback changes a view, so it runs on the main looper.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onImageLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    // Nothing to show for this asset.
                }
            }
        });
        return null;
    }
}
