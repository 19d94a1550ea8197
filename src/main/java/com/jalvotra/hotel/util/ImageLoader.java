/*
 * Loads bitmaps by URL into ImageViews. DisplayImage first records which URL each view wants. It
 * then answers from a memory cache shared by every instance, or queues a download on a thread pool
 * that is shared the same way. A finished download is cached and posted to the main thread, where
 * it is set only if the view still wants that URL. setViewValue sends SimpleAdapter's ImageView
 * bindings through the same path.
 */
package com.jalvotra.hotel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URL off the main thread, keeps them in a memory cache and sets them on their
 * views. As a SimpleAdapter.ViewBinder it loads the image of a list row's ImageView.
 */
public class ImageLoader implements SimpleAdapter.ViewBinder {
    private static final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Static, so at most three downloads run at once across all loaders, and the rest wait in the
     * queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** The URL each view was last asked to show, so a recycled row never gets an older image. */
    private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        // Recorded before the cache check, so even a cache hit replaces a download still pending
        // for this view.
        views.put(imageView, url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                // Cached even if the view has moved on, so the next request for this URL is served
                // at once.
                cache.put(url, bitmap);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // If a recycled row was rebound to another URL in the meantime, this older
                        // bitmap is dropped rather than shown.
                        if (url.equals(views.get(imageView))) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // An unreachable host or an error status throws here and gives null. Data that
            // BitmapFactory can't decode also gives null, and in both cases the view keeps its
            // current image.
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean setViewValue(View view, Object data, String textRepresentation) {
        if (view instanceof ImageView) {
            // The bound value's text is taken as the URL. Returning true tells SimpleAdapter the
            // view is handled, and false leaves other views to its default binding.
            DisplayImage(textRepresentation, (ImageView) view);
            return true;
        }
        return false;
    }
}
