package bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A bitmap drawable that counts the views showing it and the caches holding it, and recycles its
 * bitmap once neither is left after it has been shown (a drawable still on its way to a view
 * stays usable).
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private int displayCount = 0;
    private int cacheCount = 0;
    private boolean hasBeenShown = false;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    /**
     * true when a view starts showing this drawable, false when it stops.
     */
    public synchronized void setRecycling(boolean displayed) {
        displayCount += displayed ? 1 : -1;
        hasBeenShown |= displayed;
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
        if (hasBeenShown && displayCount <= 0 && cacheCount <= 0 && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
