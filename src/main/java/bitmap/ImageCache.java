/*
 * Keeps loaded images at two levels, both keyed by the image's URI string. A memory LruCache sized
 * in KB holds drawables. A DiskLruCache of up to 10 MiB, opened lazily under the app's cache dir,
 * holds PNG files named by the URI's MD5. addBitmapToCache writes to both levels and keeps
 * whatever entry is already there. The two getters each read one level. The memory cache marks
 * RecyclingBitmapDrawables as cached on insert and uncached on removal, so their bitmaps are not
 * recycled while held. All disk access is serialised on diskCacheLock; clearCache and close drop
 * the handle, and disk() reopens it on next use.
 */
package bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A memory cache of drawables (sized in KB) and a disk cache of encoded bitmaps, both keyed by the
 * image's URI.
 */
public class ImageCache {
    /**
     * 10 MiB on disk.
     */
    private static final long DISK_CACHE_SIZE = 10L * 1024 * 1024;

    private final LruCache<String, BitmapDrawable> memoryCache;
    private final File diskCacheDir;
    /**
     * Guards diskCache and every operation on it.
     */
    private final Object diskCacheLock = new Object();
    private DiskLruCache diskCache;

    public ImageCache(ImageCacheParams params) {
        diskCacheDir = params.diskCacheDir;
        // The capacity is in KB, matching sizeOf. The default 5 * 1024 allows about 5 MB of
        // bitmaps.
        memoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                // A bitmap's size in KB, at least 1. For example, a 100x100 ARGB_8888 bitmap is
                // 40000 bytes, so 39 KB.
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }

            @Override
            protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
                // Runs on eviction, replacement and evictAll. It balances the setCached(true) made
                // when the drawable was added.
                if (oldValue instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) oldValue).setCached(false);
                }
            }
        };
    }

    private DiskLruCache disk() throws IOException {
        synchronized (diskCacheLock) {
            // A null or closed handle, after close or clearCache, is reopened, recreating the
            // directory if needed.
            if (diskCache == null || diskCache.isClosed()) {
                diskCacheDir.mkdirs();
                // App version 1 and one value per entry: each entry is a single PNG stream at
                // index 0.
                diskCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
            }
            return diskCache;
        }
    }

    /** A drawable already cached under the same URI stays; the new one is not taken. */
    public void addBitmapToCache(String data, BitmapDrawable value) {
        // The memory cache is also its own lock here, so the check and the put happen as one step.
        synchronized (memoryCache) {
            // When an entry exists, the new drawable is neither stored nor marked cached.
            if (memoryCache.get(data) == null) {
                if (value instanceof RecyclingBitmapDrawable) {
                    ((RecyclingBitmapDrawable) value).setCached(true);
                }
                memoryCache.put(data, value);
            }
        }
        String key = hashKeyForDisk(data);
        // disk() takes the same lock again. Java monitors are reentrant, so this nesting does not
        // block.
        synchronized (diskCacheLock) {
            try {
                DiskLruCache cache = disk();
                DiskLruCache.Snapshot existing = cache.get(key);
                if (existing != null) {
                    // A snapshot holds open streams and must be closed even when unused.
                    existing.close();
                } else {
                    DiskLruCache.Editor editor = cache.edit(key);
                    // edit() returns null while another edit of the same key is open. The write is
                    // then skipped.
                    if (editor != null) {
                        try (OutputStream out = editor.newOutputStream(0)) {
                            // PNG is lossless, so the quality value has no effect.
                            value.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                        editor.commit();
                    }
                }
            } catch (IOException e) {
                // Disk failures are only logged. The memory entry added above stays.
                e.printStackTrace();
            }
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String data) {
        // No lock is needed here, because LruCache synchronises its own get.
        return memoryCache.get(data);
    }

    public Bitmap getBitmapFromDiskCache(String data) {
        synchronized (diskCacheLock) {
            try {
                DiskLruCache.Snapshot snapshot = disk().get(hashKeyForDisk(data));
                if (snapshot == null) {
                    return null;
                }
                try (InputStream in = snapshot.getInputStream(0)) {
                    // decodeStream gives null for data it cannot decode, and the caller then
                    // treats it as a miss.
                    return BitmapFactory.decodeStream(in);
                } finally {
                    snapshot.close();
                }
            } catch (IOException e) {
                return null;
            }
        }
    }

    public void clearCache() {
        memoryCache.evictAll();
        synchronized (diskCacheLock) {
            try {
                // delete() removes the whole directory and closes the cache. The field is then
                // cleared so disk() starts fresh.
                disk().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            diskCache = null;
        }
    }

    public void flush() {
        synchronized (diskCacheLock) {
            try {
                // Only an already open cache is flushed. This never opens one.
                if (diskCache != null && !diskCache.isClosed()) {
                    diskCache.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void close() {
        synchronized (diskCacheLock) {
            try {
                if (diskCache != null && !diskCache.isClosed()) {
                    diskCache.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            diskCache = null;
        }
    }

    /** Disk cache keys allow only [a-z0-9_-]: the MD5 of the URI in hex. */
    static String hashKeyForDisk(String data) {
        try {
            // The URI is hashed with the platform default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes());
            // %032x left-pads with zeros to 32 hex digits. Signum 1 keeps the number non-negative.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class ImageCacheParams {
        /**
         * In KB, 5 MB by default.
         */
        int memCacheSize = 5 * 1024;
        final File diskCacheDir;

        public ImageCacheParams(Context context, String diskCacheDirectoryName) {
            diskCacheDir = new File(context.getCacheDir(), diskCacheDirectoryName);
        }

        /** The memory cache gets this share of the app's maximum memory. */
        public void setMemCacheSizePercent(float percent) {
            // The percentage is of maxMemory, in KB. For example, 0.25 with a 256 MiB heap gives
            // 65536 KB.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
