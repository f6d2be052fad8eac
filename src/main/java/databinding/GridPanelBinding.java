/*
 * Binds an already-inflated panel view by finding seven required children with
 * ViewBindings.findChildViewById and keeping them in public final fields. The lookups run one at a
 * time in a fixed order, and each runs only if the one before it succeeded. The int id is
 * overwritten before every lookup, so it holds the id of the step in progress. On success the
 * given view is cast to RelativeLayout and stored twice, as rootView and as rootLayout. There is
 * no inflate or getRoot here, so callers inflate the layout themselves and pass its root to bind.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class GridPanelBinding {
    private final RelativeLayout rootView;
    public final LinearLayout dialogHeader;
    public final RelativeLayout modeOn;
    public final RelativeLayout modeOff;
    public final RelativeLayout smartOff;
    public final RelativeLayout smartAuto;
    public final RelativeLayout smartManual;
    public final RelativeLayout presetLoad;
    public final RelativeLayout rootLayout;

    /**
     * Only bind calls this private constructor, and it does so only after every lookup has
     * returned non-null.
     */
    private GridPanelBinding(RelativeLayout rootView, LinearLayout dialogHeader, RelativeLayout modeOn, RelativeLayout modeOff, RelativeLayout smartOff,
                             RelativeLayout smartAuto, RelativeLayout smartManual, RelativeLayout presetLoad, RelativeLayout rootLayout) {
        this.rootView = rootView;
        this.dialogHeader = dialogHeader;
        this.modeOn = modeOn;
        this.modeOff = modeOff;
        this.smartOff = smartOff;
        this.smartAuto = smartAuto;
        this.smartManual = smartManual;
        this.presetLoad = presetLoad;
        this.rootLayout = rootLayout;
    }

    /**
     * The children are checked in this order: dialogHeader, modeOn, modeOff, smartOff, smartAuto,
     * smartManual, presetLoad. A child that is found but has another class fails at its cast with
     * ClassCastException, not with the missing-view message.
     */
    public static GridPanelBinding bind(View view) {
        int id = R.id.dialogHeader;
        LinearLayout dialogHeader = (LinearLayout) ViewBindings.findChildViewById(view, id);
        if (dialogHeader != null) {
            id = R.id.modeOn;
            RelativeLayout modeOn = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (modeOn != null) {
                id = R.id.modeOff;
                RelativeLayout modeOff = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (modeOff != null) {
                    id = R.id.smartOff;
                    RelativeLayout smartOff = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                    if (smartOff != null) {
                        id = R.id.smartAuto;
                        RelativeLayout smartAuto = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                        if (smartAuto != null) {
                            id = R.id.smartManual;
                            RelativeLayout smartManual = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                            if (smartManual != null) {
                                id = R.id.presetLoad;
                                RelativeLayout presetLoad = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                if (presetLoad != null) {
                                    // The root is cast last, so a root of the wrong class is
                                    // detected only when all seven children exist. presetSave
                                    // names the same object and fills the rootLayout slot.
                                    RelativeLayout rootView = (RelativeLayout) view;
                                    RelativeLayout presetSave = rootView;
                                    return new GridPanelBinding(rootView, dialogHeader, modeOn, modeOff, smartOff,
                                            smartAuto, smartManual, presetLoad, presetSave);
                                }
                            }
                        }
                    }
                }
            }
        }
        // id still holds the failing step's value. If modeOn is absent, the chain exits with id
        // equal to R.id.modeOn, and the message names modeOn in package:id/modeOn form, even when
        // later children are missing too.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
