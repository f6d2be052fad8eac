/*
 * Binds a panel holding one SeekBar and five ImageViews, each found by id under the given root.
 * bind checks the seek bar first, then the auto, focus, fix, zoom and barrel icons, and stops at
 * the first absent one by throwing with its resource name. On success the root, cast to
 * RelativeLayout, fills both rootView and rootLayout. No inflate or getRoot is offered.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class SeekBarImageBinding {
    private final RelativeLayout rootView;
    public final SeekBar seekBar;
    public final ImageView rowAutoIcon;
    public final ImageView rowFocusIcon;
    public final ImageView rowFixIcon;
    public final ImageView rowZoomIcon;
    public final ImageView rowBarrelIcon;
    /**
     * rootLayout is the same object as rootView.
     */
    public final RelativeLayout rootLayout;

    /**
     * The five ImageView arguments sit side by side, so passing two of them in the wrong order
     * still compiles and swaps the icons.
     */
    private SeekBarImageBinding(RelativeLayout rootView, SeekBar seekBar, ImageView rowAutoIcon, ImageView rowFocusIcon, ImageView rowFixIcon,
                                ImageView rowZoomIcon, ImageView rowBarrelIcon, RelativeLayout rootLayout) {
        this.rootView = rootView;
        this.seekBar = seekBar;
        this.rowAutoIcon = rowAutoIcon;
        this.rowFocusIcon = rowFocusIcon;
        this.rowFixIcon = rowFixIcon;
        this.rowZoomIcon = rowZoomIcon;
        this.rowBarrelIcon = rowBarrelIcon;
        this.rootLayout = rootLayout;
    }

    public static SeekBarImageBinding bind(View view) {
        // The seek bar is looked up under R.id.iconSeekBar, not R.id.seekBar.
        int id = R.id.iconSeekBar;
        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(view, id);
        if (seekBar != null) {
            id = R.id.rowAutoIcon;
            ImageView rowAutoIcon = (ImageView) ViewBindings.findChildViewById(view, id);
            if (rowAutoIcon != null) {
                id = R.id.rowFocusIcon;
                ImageView rowFocusIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                if (rowFocusIcon != null) {
                    id = R.id.rowFixIcon;
                    ImageView rowFixIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (rowFixIcon != null) {
                        id = R.id.rowZoomIcon;
                        ImageView rowZoomIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                        if (rowZoomIcon != null) {
                            id = R.id.rowBarrelIcon;
                            ImageView rowBarrelIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (rowBarrelIcon != null) {
                                // The root is cast only after all six children are found, so a
                                // root of the wrong class fails with ClassCastException, not with
                                // the missing-view message.
                                RelativeLayout panel = (RelativeLayout) view;
                                return new SeekBarImageBinding(panel, seekBar, rowAutoIcon, rowFocusIcon, rowFixIcon,
                                        rowZoomIcon, rowBarrelIcon, panel);
                            }
                        }
                    }
                }
            }
        }
        // For example, if only the seek bar and rowAutoIcon exist, id is R.id.rowFocusIcon and the
        // message names it.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
