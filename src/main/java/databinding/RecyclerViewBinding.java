/*
 * Binds a view that holds a RecyclerView, an ImageView and a RelativeLayout container. bind finds
 * these three required children by id and stores the root, cast to RelativeLayout, as both
 * rootView and rootLayout. No inflate or getRoot is offered, so callers inflate the layout and
 * pass its root to bind.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class RecyclerViewBinding {
    private final RelativeLayout rootView;
    public final ImageView btnAddDevice;
    public final RelativeLayout rootLayout;
    public final RecyclerView deivceRecyclerView;
    public final RelativeLayout rlAddDevice;

    private RecyclerViewBinding(RelativeLayout rootView, ImageView btnAddDevice, RelativeLayout rootLayout, RecyclerView deivceRecyclerView, RelativeLayout rlAddDevice) {
        this.rootView = rootView;
        this.btnAddDevice = btnAddDevice;
        this.rootLayout = rootLayout;
        this.deivceRecyclerView = deivceRecyclerView;
        this.rlAddDevice = rlAddDevice;
    }

    public static RecyclerViewBinding bind(View view) {
        int id = R.id.btnAddDevice;
        ImageView btnAddDevice = (ImageView) ViewBindings.findChildViewById(view, id);
        if (btnAddDevice != null) {
            // The root is cast after btnAddDevice is found but before the other two lookups. A
            // non-RelativeLayout root that has that child fails here with ClassCastException.
            RelativeLayout root = (RelativeLayout) view;
            id = R.id.deivceRecyclerView;
            RecyclerView deivceRecyclerView = (RecyclerView) ViewBindings.findChildViewById(view, id);
            if (deivceRecyclerView != null) {
                id = R.id.rlAddDevice;
                RelativeLayout rlAddDevice = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (rlAddDevice != null) {
                    return new RecyclerViewBinding(root, btnAddDevice, root, deivceRecyclerView, rlAddDevice);
                }
            }
        }
        // id names the first absent id among btnAddDevice, deivceRecyclerView and rlAddDevice, in
        // that order.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
