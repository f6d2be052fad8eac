/*
 * Gives the crop screen typed access to its root RelativeLayout and three required children, so
 * callers use fields instead of repeated lookups. inflate builds the layout and always ends in
 * bind, and bind can also wrap a root inflated elsewhere. A binding is returned only once every
 * required child has been found, so its three child fields are non-null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of the crop screen that CropActivity reads.
 */
public final class ActivityCropBinding {
    private final RelativeLayout rootView;
    public final RelativeLayout cropAdsSpace;
    public final RelativeLayout adViewContainer;
    public final ProgressBar cropProgress;

    private ActivityCropBinding(RelativeLayout rootView, RelativeLayout cropAdsSpace, RelativeLayout adViewContainer, ProgressBar cropProgress) {
        this.rootView = rootView;
        this.cropAdsSpace = cropAdsSpace;
        this.adViewContainer = adViewContainer;
        this.cropProgress = cropProgress;
    }

    /**
     * Checks the children in the order below; the exception names the first missing view.
     */
    public static ActivityCropBinding bind(View view) {
        // id is overwritten before each lookup, so when a lookup fails it still holds that view's
        // id for the shared throw at the end.
        int id = R.id.crop_ads_space;
        RelativeLayout cropAdsSpace = (RelativeLayout) ViewBindings.findChildViewById(view, id);
        if (cropAdsSpace != null) {
            id = R.id.ad_view_container;
            RelativeLayout adViewContainer = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (adViewContainer != null) {
                id = R.id.crop_progress;
                ProgressBar cropProgress = (ProgressBar) ViewBindings.findChildViewById(view, id);
                if (cropProgress != null) {
                    // The root itself is cast, so a layout whose top element is not a
                    // RelativeLayout fails here with ClassCastException.
                    return new ActivityCropBinding((RelativeLayout) view, cropAdsSpace, adViewContainer, cropProgress);
                }
            }
        }
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ActivityCropBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityCropBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing parent with false gives the root the parent's layout params without attaching
        // it. Attaching is then done explicitly, so parent must be non-null when attachToParent is
        // true.
        View root = inflater.inflate(R.layout.activity_crop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
