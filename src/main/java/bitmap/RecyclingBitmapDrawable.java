package bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that counts the views showing it and the caches holding it, and recycles its
 * bitmap once neither is left.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int displayCount = 0;
    private int cacheCount = 0;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * true when a view starts showing this drawable, false when it stops.
     */
    public synchronized void setRecycling(boolean displayed) {
        displayCount += displayed ? 1 : -1;
        recycleIfUnused();
    }

    /**
     * true when a cache takes this drawable, false when it drops it.
     */
    public synchronized void setCached(boolean cached) {
        cacheCount += cached ? 1 : -1;
        recycleIfUnused();
    }

    private void recycleIfUnused() {
        Bitmap bitmap = getBitmap();
        if (displayCount <= 0 && cacheCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
