/*
 * Fills ImageViews with images given by URI. loadImage tags the view with the URI string and
 * checks the memory cache on the caller's thread. On a miss, it queues a task on a two-thread
 * pool. The task waits while work is paused, tries the disk cache, otherwise decodes a sampled
 * bitmap, then caches it and posts it to the main thread. There the drawable is set only if the
 * view's tag still matches. init must run first to create the cache; until then the cache steps
 * are skipped. setPauseWork and setExitTasksEarly control the queued tasks, and closeCache ends
 * the pool.
 */
package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images by URI into ImageViews off the main thread, sampled down to about imageSize
 * pixels, through the memory and disk caches.
 */
public class ImageFetcher {
    private final Context context;
    private final int imageSize;
    /**
     * Posts finished drawables to the main thread, which is the only thread that may touch views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two decodes run at once. Further tasks queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Object pauseWorkLock = new Object();
    /**
     * Read and written only under pauseWorkLock.
     */
    private boolean pauseWork = false;
    /**
     * Volatile, because workers and posted runnables read it without a lock.
     */
    private volatile boolean exitTasksEarly = false;
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageSize) {
        this.context = context.getApplicationContext();
        this.imageSize = imageSize;
    }

    public void init(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        imageCache = new ImageCache(cacheParams);
    }

    public void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            return;
        }
        // Any object works as data; its string form is both the cache key and the URI.
        final String key = String.valueOf(data);
        // The tag is set before the cache check, so results of earlier loads into this view are
        // rejected when they arrive.
        imageView.setTag(key);
        BitmapDrawable cached = imageCache != null ? imageCache.getBitmapFromMemCache(key) : null;
        if (cached != null) {
            imageView.setImageDrawable(cached);
            return;
        }
        executor.execute(() -> {
            synchronized (pauseWorkLock) {
                // The loop rechecks after each wake-up. Setting exitTasksEarly also ends the wait.
                while (pauseWork && !exitTasksEarly) {
                    try {
                        pauseWorkLock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt, such as one from shutdownNow, drops the task.
                        return;
                    }
                }
            }
            if (exitTasksEarly) {
                return;
            }
            Bitmap bitmap = imageCache != null ? imageCache.getBitmapFromDiskCache(key) : null;
            if (bitmap == null) {
                // Sampled so both sides stay at least imageSize.
                bitmap = decodeSampled(context, Uri.parse(key), imageSize, imageSize);
            }
            if (bitmap == null) {
                // An unreadable image leaves the view as it is.
                return;
            }
            BitmapDrawable loaded = new RecyclingBitmapDrawable(context.getResources(), bitmap);
            if (imageCache != null) {
                imageCache.addBitmapToCache(key, loaded);
                // If another drawable was already cached under this key, that one is shown,
                // matching what the cache holds.
                BitmapDrawable cachedMeanwhile = imageCache.getBitmapFromMemCache(key);
                loaded = cachedMeanwhile != null ? cachedMeanwhile : loaded;
            }
            BitmapDrawable drawable = loaded;
            mainHandler.post(() -> {
                // The view may have been handed another image meanwhile (a recycled grid cell).
                if (!exitTasksEarly && key.equals(imageView.getTag())) {
                    imageView.setImageDrawable(drawable);
                }
            });
        });
    }

    /**
     * Decodes the image with the largest power-of-two sample that keeps it at least width by
     * height; null when it cannot be read or is no image.
     */
    public static Bitmap decodeSampled(Context context, Uri uri, int width, int height) {
        // Any failure below, including an unreadable URI, returns null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // Reads only the dimensions, without allocating pixels.
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // For example, with a 4000x3000 image and 1000x1000 requested: 2000x1500 fits, so the
            // sample becomes 2. 1000x750 fails on height, so the result is 2000x1500.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            // The stream is reopened, because the bounds pass consumed the first one.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public void setPauseWork(boolean pause) {
        synchronized (pauseWorkLock) {
            pauseWork = pause;
            if (!pause) {
                // Wakes every worker waiting in loadImage.
                pauseWorkLock.notifyAll();
            }
        }
    }

    public void setExitTasksEarly(boolean exit) {
        exitTasksEarly = exit;
        // Unpausing lets waiting tasks wake, see the exit flag and return.
        setPauseWork(false);
    }

    public void flushCache() {
        if (imageCache != null) {
            imageCache.flush();
        }
    }

    public void closeCache() {
        // Interrupts running tasks and drops queued ones, so the executor cannot run later loads.
        executor.shutdownNow();
        if (imageCache != null) {
            imageCache.close();
        }
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }
}
