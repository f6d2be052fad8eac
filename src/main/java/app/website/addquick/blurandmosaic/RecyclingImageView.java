/*
 * An ImageView that tells RecyclingBitmapDrawable instances when it starts and stops showing them.
 * Each call to setImageDrawable sets the flag to true on the new drawable and to false on the one
 * it replaces. Detaching from the window clears the image, so the last drawable shown is unflagged
 * in the same way.
 */
package app.website.addquick.blurandmosaic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import bitmap.RecyclingBitmapDrawable;

public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the image runs the override below, so the last shown drawable has its flag set
        // to false before the view leaves the window.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Read before super replaces it, because getDrawable returns the new drawable afterwards.
        Drawable previousDrawable = getDrawable();
        super.setImageDrawable(drawable);
        // The new drawable is marked first and the replaced one second. A null on either side is
        // skipped by the helper.
        setDrawableRecycling(drawable, true);
        setDrawableRecycling(previousDrawable, false);
    }

    // Propagates the flag to recycling drawables, including those nested in layers.
    private static void setDrawableRecycling(Drawable drawable, boolean recycling) {
        // Null fails both instanceof checks, so it does nothing here.
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setRecycling(recycling);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            int numberOfLayers = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < numberOfLayers; i++) {
                setDrawableRecycling(layerDrawable.getDrawable(i), recycling);
            }
        }
    }
}
