/*
 * Wraps the three_row layout. inflate creates the views, bind finds two RelativeLayout rows and
 * three TextView labels by id, and getRoot returns the top RelativeLayout. The rows are looked up
 * first, then the labels in order, and the walk stops at the first absent id with a
 * NullPointerException naming it. The root is cast only when the binding is built, after all five
 * children are found.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class ThreeRowBinding {
    private final RelativeLayout rootView;
    public final RelativeLayout firstRow;
    public final RelativeLayout secondRow;
    public final TextView firstLabel;
    public final TextView secondLabel;
    public final TextView thirdLabel;

    /**
     * firstLabel, secondLabel and thirdLabel are adjacent TextView arguments, so swapping them
     * compiles and mislabels the fields.
     */
    private ThreeRowBinding(RelativeLayout rootView, RelativeLayout firstRow, RelativeLayout secondRow, TextView firstLabel, TextView secondLabel, TextView thirdLabel) {
        this.rootView = rootView;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.firstLabel = firstLabel;
        this.secondLabel = secondLabel;
        this.thirdLabel = thirdLabel;
    }

    public static ThreeRowBinding bind(View view) {
        int id = R.id.firstRow;
        RelativeLayout firstRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
        if (firstRow != null) {
            id = R.id.secondRow;
            RelativeLayout secondRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (secondRow != null) {
                id = R.id.firstLabel;
                TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, id);
                if (firstLabel != null) {
                    id = R.id.secondLabel;
                    TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, id);
                    if (secondLabel != null) {
                        id = R.id.thirdLabel;
                        TextView thirdLabel = (TextView) ViewBindings.findChildViewById(view, id);
                        if (thirdLabel != null) {
                            // A root that is not a RelativeLayout fails here with
                            // ClassCastException, but only when all five children exist.
                            return new ThreeRowBinding((RelativeLayout) view, firstRow, secondRow, firstLabel, secondLabel, thirdLabel);
                        }
                    }
                }
            }
        }
        // For example, with firstRow present and secondRow missing, id is R.id.secondRow and none
        // of the labels are searched.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * No parent is used, so the root is neither given container layout params nor attached.
     */
    public static ThreeRowBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The view is inflated detached and added to parent before bind runs. A failing bind therefore
     * leaves it in parent, and passing true with a null parent fails at addView.
     */
    public static ThreeRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.three_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
