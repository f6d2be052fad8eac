/*
 * Wraps the progress_item layout. inflate builds the view and can attach it, bind finds eight
 * required children, and getRoot returns the top RelativeLayout. The lookups run in the order
 * title, topRow, trackTitle, middleRow, time, playMode, progressBar, bottomLine, and each runs
 * only if the previous one succeeded. The first missing child raises an exception naming its id.
 * Unlike the other bindings here, this one keeps no separate rootLayout field.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class ProgressItemBinding {
    private final RelativeLayout rootView;
    public final TextView title;
    public final RelativeLayout topRow;
    public final TextView trackTitle;
    public final RelativeLayout middleRow;
    public final TextView time;
    public final TextView playMode;
    public final ProgressBar progressBar;
    /**
     * bottomLine is held as a plain View, so bind does not cast it and accepts any widget class
     * under that id.
     */
    public final View bottomLine;

    private ProgressItemBinding(RelativeLayout rootView, TextView title, RelativeLayout topRow, TextView trackTitle, RelativeLayout middleRow, TextView time, TextView playMode, ProgressBar progressBar, View bottomLine) {
        this.rootView = rootView;
        this.title = title;
        this.topRow = topRow;
        this.trackTitle = trackTitle;
        this.middleRow = middleRow;
        this.time = time;
        this.playMode = playMode;
        this.progressBar = progressBar;
        this.bottomLine = bottomLine;
    }

    public static ProgressItemBinding bind(View view) {
        int id = R.id.title;
        TextView title = (TextView) ViewBindings.findChildViewById(view, id);
        if (title != null) {
            id = R.id.topRow;
            RelativeLayout topRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (topRow != null) {
                id = R.id.trackTitle;
                TextView trackTitle = (TextView) ViewBindings.findChildViewById(view, id);
                if (trackTitle != null) {
                    id = R.id.middleRow;
                    RelativeLayout middleRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                    if (middleRow != null) {
                        id = R.id.time;
                        TextView time = (TextView) ViewBindings.findChildViewById(view, id);
                        if (time != null) {
                            id = R.id.playMode;
                            TextView playMode = (TextView) ViewBindings.findChildViewById(view, id);
                            if (playMode != null) {
                                id = R.id.progressBar;
                                ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                if (progressBar != null) {
                                    id = R.id.bottomLine;
                                    View bottomLine = ViewBindings.findChildViewById(view, id);
                                    if (bottomLine != null) {
                                        // The root cast happens inside the constructor call, after
                                        // all eight lookups, so a root of the wrong class shows up
                                        // as ClassCastException only when every child is present.
                                        return new ProgressItemBinding((RelativeLayout) view, title, topRow, trackTitle, middleRow, time, playMode, progressBar, bottomLine);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, a layout missing both time and progressBar reports time, because the chain
        // stops at the fifth lookup with id set to R.id.time.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ProgressItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * parent may be null only when attachToParent is false. The view is added before bind runs, so
     * a failing bind leaves it in parent.
     */
    public static ProgressItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progress_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
