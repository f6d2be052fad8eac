package views;

import android.view.View;

import androidx.viewbinding.ViewBindings;

/**
 * Finds a required child for the binding classes; null when the layout lacks it.
 */
public final class ViewLookup {
    private ViewLookup() {
    }

    public static View findChild(View rootView, int id) {
        return ViewBindings.findChildViewById(rootView, id);
    }
}
