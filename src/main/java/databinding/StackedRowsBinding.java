/*
 * Binds a LinearLayout root that holds three RelativeLayout sections. They are looked up as
 * bottomLayout, centerLayout, topLayout, so bottom comes first. Only after all three are found is
 * the root cast to LinearLayout and used as both rootView and rootLayout. No inflate or getRoot is
 * offered.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class StackedRowsBinding {
    /**
     * This root is a LinearLayout, not a RelativeLayout. A root of another class gives
     * ClassCastException, but only after the three lookups succeed.
     */
    private final LinearLayout rootView;
    public final RelativeLayout bottomLayout;
    public final RelativeLayout centerLayout;
    public final RelativeLayout topLayout;
    public final LinearLayout rootLayout;

    private StackedRowsBinding(LinearLayout rootView, RelativeLayout bottomLayout, RelativeLayout centerLayout, RelativeLayout topLayout, LinearLayout rootLayout) {
        this.rootView = rootView;
        this.bottomLayout = bottomLayout;
        this.centerLayout = centerLayout;
        this.topLayout = topLayout;
        this.rootLayout = rootLayout;
    }

    public static StackedRowsBinding bind(View view) {
        int id = R.id.bottomLayout;
        RelativeLayout bottomLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
        if (bottomLayout != null) {
            id = R.id.centerLayout;
            RelativeLayout centerLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (centerLayout != null) {
                id = R.id.topLayout;
                RelativeLayout topLayout = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (topLayout != null) {
                    LinearLayout root = (LinearLayout) view;
                    return new StackedRowsBinding(root, bottomLayout, centerLayout, topLayout, root);
                }
            }
        }
        // For example, with centerLayout and topLayout both missing, the message names
        // centerLayout.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
