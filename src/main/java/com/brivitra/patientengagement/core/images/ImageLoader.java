/*
 * loadImage takes the resources and a main-thread handler on the calling thread. It then runs
 * fetch on a shared pool, wraps any bitmap in a BitmapDrawable and posts the result to the
 * listener. The listener is called in every case, with null on failure, so callers need no
 * separate error path. Nothing here limits how many requests run at once.
 */
package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from their url: fetches the url on a background thread, decodes the bitmap and
 * hands a drawable to the listener on the main thread (null when the url is empty, the fetch fails
 * or the bytes are not an image).
 */
public final class ImageLoader {

    private static final String TAG = "ImageLoader";
    private static final int TIMEOUT_MS = 30_000;

    /**
     * A cached pool creates threads as needed and reuses idle ones; daemon threads do not keep the
     * process from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private ImageLoader() {
    }

    public static void loadImage(Context context, ICacheableImageDataSource source, IImageLoaderListener listener) {
        // Application resources are preferred, with the context's own as the fallback; they set
        // the drawable's target density.
        Resources resources = context.getApplicationContext() != null
                ? context.getApplicationContext().getResources()
                : context.getResources();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Bitmap bitmap = fetch(source != null ? source.getImageURL() : null);
            Drawable drawable = bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
            // Posted even when the drawable is null, so the listener always hears back.
            mainHandler.post(() -> listener.onImageLoaded(drawable, source));
        });
    }

    private static Bitmap fetch(String imageUrl) {
        // Null or blank urls return before any connection is opened.
        if (imageUrl == null || imageUrl.trim().isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl.trim()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request; any status outside 200 to 299, such as 404, gives
            // null.
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                Log.w(TAG, "HTTP " + status + " loading " + imageUrl);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            // Malformed urls, timeouts after 30 s and read errors all end here and give null.
            Log.w(TAG, "Could not load " + imageUrl, e);
            return null;
        } finally {
            // Disconnect runs on every path, including the early return for a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
