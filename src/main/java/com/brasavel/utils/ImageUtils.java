/*
 * Fetches, decodes, caches and shows pictures for views. Each load builds a Request and records in
 * REQUESTS which resolved address the view waits for. A memory-cache hit, or an empty address, is
 * finished at once on the calling thread. Anything else shows the loading placeholder and goes to
 * the thread pool. A Request runs twice: first on a worker to read the file or download it into
 * the disk cache and decode it, then, posted to the main looper, to cache the bitmap, drop itself
 * if the view has since asked for another address, and show the picture or the failure drawable.
 */
package com.brasavel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.brasavel.capsule.base.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows pictures in views: http(s) addresses (kept in a disk cache), local files, and avatar paths
 * relative to App.IMAGE_HOST. Loading runs on background threads; an ImageView gets the picture as
 * its image, any other view as its background. The loading and failure placeholders come from
 * init or from the resource given to displayImage.
 */
public class ImageUtils {

    /**
     * onLoadingStarted is called inside load before any lookup; the other two come after the load
     * ends, on the calling thread for memory hits and empty addresses, else on the main thread.
     */
    public interface ImageLoadCallback<T extends View> {
        void onLoadCompleted(T container, String url, Bitmap bitmap, BitmapDisplayConfig config,
                BitmapLoadFrom from);

        void onLoadingStarted(String url, View container);

        void onLoadFailed(T container, String url, Drawable defaultDrawable);
    }

    /** Largest side, in px, of a decoded picture. */
    private static final int MAX_SIDE = 1024;
    /**
     * Applied separately to connecting and to reading, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    /**
     * At most three loads fetch at a time; later ones wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * sizeOf counts each bitmap's bytes, so the limit is 8 MiB of pixels, not a number of entries.
     */
    private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The address each view shows last; an older load that ends later is dropped. */
    private static final Map<View, String> REQUESTS = new WeakHashMap<View, String>();
    /**
     * Set by init; 0 for either resource means no drawable, and a null dir falls back to the
     * context's cache directory in load.
     */
    private static File cacheDir;
    private static int loadingRes;
    private static int failRes;

    public static void init(Context context, String dir, int loadingResId, int failResId) {
        cacheDir = new File(dir, "image_cache");
        loadingRes = loadingResId;
        failRes = failResId;
    }

    public static void displayImage(Context context, View view, String url) {
        load(context, view, url, 0, null);
    }

    /** placeholderResId (0 = the ones from init) shows while loading and on failure. */
    public static void displayImage(Context context, View view, String url, int placeholderResId) {
        load(context, view, url, placeholderResId, null);
    }

    public static <T extends View> void displayImage(Context context, T view, String url,
            ImageLoadCallback<T> callback) {
        load(context, view, url, 0, callback);
    }

    private static <T extends View> void load(Context context, T view, String url, int placeholder,
            ImageLoadCallback<T> callback) {
        // The failure drawable is the given placeholder if any, else the one from init; the
        // loading drawable is picked the same way in load.
        Request<T> request = new Request<T>(view, url, placeholder != 0 ? placeholder : failRes, callback);
        // An empty address stores null, and the staleness check in run skips null sources, so such
        // a request is never dropped.
        REQUESTS.put(view, request.source);
        if (callback != null) {
            callback.onLoadingStarted(url, view);
        }
        Bitmap cached = request.source == null ? null : MEMORY.get(request.source);
        // An empty address takes this path with a null bitmap; setting from is what makes run take
        // its second, showing branch instead of fetching.
        if (cached != null || request.source == null) {
            request.bitmap = cached;
            request.from = BitmapLoadFrom.MEMORY_CACHE;
            request.run();
            return;
        }
        int loading = placeholder != 0 ? placeholder : loadingRes;
        if (loading != 0) {
            show(view, ContextCompat.getDrawable(context, loading));
        }
        // The cache directory is chosen on the calling thread so the worker needs no Context.
        request.dir = cacheDir != null ? cacheDir : new File(context.getCacheDir(), "image_cache");
        EXECUTOR.execute(request);
    }

    /** The address to load: http(s) and existing files as they are, "/path" on the image host. */
    private static String resolve(String url) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        // A path such as "/avatar/a.png" that is no file on the device becomes App.IMAGE_HOST +
        // "/avatar/a.png"; an existing local file keeps its path.
        if (url.startsWith("/") && !new File(url).exists() && App.IMAGE_HOST != null) {
            return App.IMAGE_HOST + url;
        }
        return url;
    }

    private static void show(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /** Runs first on a background thread (fetch and decode), then on the main thread (show). */
    private static class Request<T extends View> implements Runnable {
        final T view;
        final String url;
        final String source;
        final int failure;
        final ImageLoadCallback<T> callback;
        /**
         * Written on the worker in the first run and read on the main thread in the second.
         */
        File dir;
        Bitmap bitmap;
        BitmapLoadFrom from;

        Request(T view, String url, int failure, ImageLoadCallback<T> callback) {
            this.view = view;
            this.url = url;
            this.source = resolve(url);
            this.failure = failure;
            this.callback = callback;
        }

        @Override
        public void run() {
            // from is still null only in the first run; fetch always sets it before anything there
            // can throw, so the posted run never fetches again.
            if (from == null) {
                try {
                    bitmap = fetch();
                } catch (IOException e) {
                    bitmap = null;
                }
                // Posts this same object, so the next run happens on the main thread with from
                // set.
                new Handler(Looper.getMainLooper()).post(this);
                return;
            }
            if (bitmap != null) {
                MEMORY.put(source, bitmap);
            }
            // A later load for the same view replaced this address in REQUESTS, so this result
            // would overwrite the newer picture.
            if (source != null && !source.equals(REQUESTS.get(view))) {
                return;
            }
            REQUESTS.remove(view);
            if (bitmap != null) {
                show(view, new BitmapDrawable(view.getResources(), bitmap));
                if (callback != null) {
                    callback.onLoadCompleted(view, url, bitmap, new BitmapDisplayConfig(), from);
                }
            } else {
                // With no failure resource the view keeps whatever it shows and the callback gets
                // null.
                Drawable drawable = failure != 0 ? ContextCompat.getDrawable(view.getContext(), failure) : null;
                if (drawable != null) {
                    show(view, drawable);
                }
                if (callback != null) {
                    callback.onLoadFailed(view, url, drawable);
                }
            }
        }

        private Bitmap fetch() throws IOException {
            if (!source.startsWith("http://") && !source.startsWith("https://")) {
                from = BitmapLoadFrom.URI;
                return decode(source);
            }
            // The disk cache file is named by the address's MD5, so one address always maps to one
            // file.
            File file = new File(dir, md5(source));
            if (file.exists()) {
                from = BitmapLoadFrom.DISK_CACHE;
            } else {
                from = BitmapLoadFrom.URI;
                download(source, file);
            }
            return decode(file.getPath());
        }
    }

    private static void download(String address, File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // A non-200 reply becomes an IOException, which the first run turns into a null bitmap
            // and so the failure drawable.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + address);
            }
            file.getParentFile().mkdirs();
            // Writing to a .part file and renaming it only when complete keeps a broken download
            // from counting as a disk-cache hit in fetch.
            File part = new File(file.getPath() + ".part");
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Decodes the file scaled down to at most MAX_SIDE px a side; null when it is no picture. */
    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only reads the picture's size into options.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // A 3000 x 2000 picture: 3000 / 1 and 3000 / 2 are over 1024, 3000 / 4 = 750 is not, so it
        // decodes at about 750 x 500. For a file that is no picture the sizes are -1, the loop
        // never runs and the real decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static String md5(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // %032x pads to 32 hex digits, so a hash starting with zero bytes still gives a name
            // of fixed length.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | IOException e) {
            // Falls back to the text's hashCode, which is still stable per address.
            return String.valueOf(text.hashCode());
        }
    }
}
