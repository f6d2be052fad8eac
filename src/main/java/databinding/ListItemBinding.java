/*
 * Wraps the list_item layout. inflate builds the view tree, bind checks twelve required children
 * and returns a binding whose public fields point at them, and getRoot returns the top view. bind
 * casts the root to RelativeLayout before any lookup, then walks the children in a fixed nested
 * order. The first missing child ends the walk with an exception naming its id. Three fields take
 * their values from ids with other names: firstLabel from R.id.title, secondRow from R.id.topRow
 * and secondLabel from R.id.trackTitle.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class ListItemBinding {
    private final RelativeLayout rootView;
    /**
     * bind passes the same root object for both rootView and rootLayout.
     */
    public final RelativeLayout rootLayout;
    public final RelativeLayout firstRow;
    public final TextView firstLabel;
    public final RelativeLayout secondRow;
    public final TextView secondLabel;
    public final RelativeLayout thirdRow;
    public final ImageView thirdIcon;
    public final RelativeLayout fourthRow;
    public final TextView fourthLabel;
    public final RelativeLayout fifthRow;
    public final TextView fifthLabel;
    public final RelativeLayout sixthRow;
    public final TextView sixthLabel;

    /**
     * The arguments follow field declaration order. Many neighbours share a type, such as the
     * TextView labels, so swapping two of them still compiles and silently mislabels the fields.
     */
    private ListItemBinding(RelativeLayout rootView, RelativeLayout rootLayout, RelativeLayout firstRow, TextView firstLabel, RelativeLayout secondRow, TextView secondLabel, RelativeLayout thirdRow, ImageView thirdIcon, RelativeLayout fourthRow,
                            TextView fourthLabel, RelativeLayout fifthRow, TextView fifthLabel, RelativeLayout sixthRow, TextView sixthLabel) {
        this.rootView = rootView;
        this.rootLayout = rootLayout;
        this.firstRow = firstRow;
        this.firstLabel = firstLabel;
        this.secondRow = secondRow;
        this.secondLabel = secondLabel;
        this.thirdRow = thirdRow;
        this.thirdIcon = thirdIcon;
        this.fourthRow = fourthRow;
        this.fourthLabel = fourthLabel;
        this.fifthRow = fifthRow;
        this.fifthLabel = fifthLabel;
        this.sixthRow = sixthRow;
        this.sixthLabel = sixthLabel;
    }

    public static ListItemBinding bind(View view) {
        // Because this cast comes first, a root that is not a RelativeLayout fails with
        // ClassCastException before any child is searched.
        RelativeLayout root = (RelativeLayout) view;
        int id = R.id.firstRow;
        RelativeLayout firstRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
        if (firstRow != null) {
            // This lookup uses R.id.title but stores the result as firstLabel. Renaming the id or
            // the field does not change the other.
            id = R.id.title;
            TextView firstLabel = (TextView) ViewBindings.findChildViewById(view, id);
            if (firstLabel != null) {
                // The same mismatch applies here: R.id.topRow fills secondRow, and R.id.trackTitle
                // on the next step fills secondLabel.
                id = R.id.topRow;
                RelativeLayout secondRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (secondRow != null) {
                    id = R.id.trackTitle;
                    TextView secondLabel = (TextView) ViewBindings.findChildViewById(view, id);
                    if (secondLabel != null) {
                        id = R.id.thirdRow;
                        RelativeLayout thirdRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                        if (thirdRow != null) {
                            id = R.id.thirdIcon;
                            ImageView thirdIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (thirdIcon != null) {
                                id = R.id.fourthRow;
                                RelativeLayout fourthRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                if (fourthRow != null) {
                                    id = R.id.fourthLabel;
                                    TextView fourthLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                    if (fourthLabel != null) {
                                        id = R.id.fifthRow;
                                        RelativeLayout fifthRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                        if (fifthRow != null) {
                                            id = R.id.fifthLabel;
                                            TextView fifthLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                            if (fifthLabel != null) {
                                                id = R.id.sixthRow;
                                                RelativeLayout sixthRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                if (sixthRow != null) {
                                                    id = R.id.sixthLabel;
                                                    TextView sixthLabel = (TextView) ViewBindings.findChildViewById(view, id);
                                                    if (sixthLabel != null) {
                                                        // root fills both the rootView and rootLayout slots.
                                                        return new ListItemBinding(root, root, firstRow, firstLabel,
                                                                secondRow, secondLabel, thirdRow, thirdIcon,
                                                                fourthRow, fourthLabel, fifthRow,
                                                                fifthLabel, sixthRow, sixthLabel);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // id names whichever of the twelve steps failed. For example, with firstRow and title
        // present but topRow absent, the message names topRow, not secondRow.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    /**
     * No parent is passed, so the root gets no layout params from a container and is not attached
     * anywhere.
     */
    public static ListItemBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflating against parent with attach false lets the inflater build layout params from parent
     * while leaving the view detached. The view is added before bind runs, so if bind throws, the
     * view is already in parent. Passing true with a null parent fails at addView.
     */
    public static ListItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.list_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns the view that was passed to bind, which is the same object as rootLayout.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }
}
