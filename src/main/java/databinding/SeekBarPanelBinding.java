/*
 * Binds a panel holding four SeekBars, five LinearLayout rows and five ImageViews, each looked up
 * under the given root view. bind checks fourteen ids in a fixed order, nesting each lookup inside
 * the previous one's success: btnShuffle, bass, mid, treble, lowEqRow, midEqRow, highEqRow,
 * surrooundRow, qsoundRow, the two icons, the two checks, then balance. The first absent id ends
 * the chain with a NullPointerException naming it. If all exist, the root is cast to
 * RelativeLayout and stored as both rootView and rootLayout. Callers must inflate the layout
 * themselves, since there is no inflate or getRoot.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class SeekBarPanelBinding {
    private final RelativeLayout rootView;
    /**
     * btnShuffle is an ImageView and is the first id checked, so a layout missing it reports
     * btnShuffle whatever else is also missing.
     */
    public final ImageView btnShuffle;
    /**
     * bass, mid, treble and balance are the four SeekBar fields. The first three are checked right
     * after btnShuffle.
     */
    public final SeekBar bass;
    public final SeekBar mid;
    public final SeekBar treble;
    /**
     * The three rows are found in declaration order, right after the three seek bars and before
     * surrooundRow and qsoundRow.
     */
    public final LinearLayout lowEqRow;
    public final LinearLayout midEqRow;
    public final LinearLayout highEqRow;
    /**
     * Both rows are checked before any of the four ImageViews. With both rows present and
     * ivSurrooundIcon missing, the message names ivSurrooundIcon.
     */
    public final LinearLayout surrooundRow;
    public final LinearLayout qsoundRow;
    /**
     * The lookups go icon, icon, check, check (ivSurrooundIcon, ivQsoundIcon, ivSurrooundCheck,
     * ivQsoundCheck), not row by row.
     */
    public final ImageView ivSurrooundIcon;
    public final ImageView ivQsoundIcon;
    public final ImageView ivSurrooundCheck;
    public final ImageView ivQsoundCheck;
    /**
     * balance is the last lookup and is reached only when the other thirteen children exist.
     */
    public final SeekBar balance;
    /**
     * rootLayout is the same object as rootView.
     */
    public final RelativeLayout rootLayout;

    /**
     * Many neighbouring arguments share a type, such as bass, mid and treble. Swapping two of them
     * compiles and silently mislabels the fields.
     */
    private SeekBarPanelBinding(RelativeLayout rootView, ImageView btnShuffle, SeekBar bass, SeekBar mid, SeekBar treble, LinearLayout lowEqRow, LinearLayout midEqRow,
                                LinearLayout highEqRow, LinearLayout surrooundRow, LinearLayout qsoundRow, ImageView ivSurrooundIcon, ImageView ivQsoundIcon, ImageView ivSurrooundCheck,
                                ImageView ivQsoundCheck, SeekBar balance, RelativeLayout rootLayout) {
        this.rootView = rootView;
        this.btnShuffle = btnShuffle;
        this.bass = bass;
        this.mid = mid;
        this.treble = treble;
        this.lowEqRow = lowEqRow;
        this.midEqRow = midEqRow;
        this.highEqRow = highEqRow;
        this.surrooundRow = surrooundRow;
        this.qsoundRow = qsoundRow;
        this.ivSurrooundIcon = ivSurrooundIcon;
        this.ivQsoundIcon = ivQsoundIcon;
        this.ivSurrooundCheck = ivSurrooundCheck;
        this.ivQsoundCheck = ivQsoundCheck;
        this.balance = balance;
        this.rootLayout = rootLayout;
    }

    public static SeekBarPanelBinding bind(View view) {
        int id = R.id.btnShuffle;
        ImageView btnShuffle = (ImageView) ViewBindings.findChildViewById(view, id);
        if (btnShuffle != null) {
            id = R.id.bass;
            SeekBar bass = (SeekBar) ViewBindings.findChildViewById(view, id);
            if (bass != null) {
                id = R.id.mid;
                SeekBar mid = (SeekBar) ViewBindings.findChildViewById(view, id);
                if (mid != null) {
                    id = R.id.treble;
                    SeekBar treble = (SeekBar) ViewBindings.findChildViewById(view, id);
                    if (treble != null) {
                        id = R.id.lowEqRow;
                        LinearLayout lowEqRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                        if (lowEqRow != null) {
                            id = R.id.midEqRow;
                            LinearLayout midEqRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                            if (midEqRow != null) {
                                id = R.id.highEqRow;
                                LinearLayout highEqRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                if (highEqRow != null) {
                                    id = R.id.surrooundRow;
                                    LinearLayout surrooundRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                    if (surrooundRow != null) {
                                        id = R.id.qsoundRow;
                                        LinearLayout qsoundRow = (LinearLayout) ViewBindings.findChildViewById(view, id);
                                        if (qsoundRow != null) {
                                            id = R.id.ivSurrooundIcon;
                                            ImageView ivSurrooundIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                                            if (ivSurrooundIcon != null) {
                                                id = R.id.ivQsoundIcon;
                                                ImageView ivQsoundIcon = (ImageView) ViewBindings.findChildViewById(view, id);
                                                if (ivQsoundIcon != null) {
                                                    id = R.id.ivSurrooundCheck;
                                                    ImageView ivSurrooundCheck = (ImageView) ViewBindings.findChildViewById(view, id);
                                                    if (ivSurrooundCheck != null) {
                                                        id = R.id.ivQsoundCheck;
                                                        ImageView ivQsoundCheck = (ImageView) ViewBindings.findChildViewById(view, id);
                                                        if (ivQsoundCheck != null) {
                                                            id = R.id.balance;
                                                            SeekBar balance = (SeekBar) ViewBindings.findChildViewById(view, id);
                                                            if (balance != null) {
                                                                // The root is cast only after all fourteen children
                                                                // are found, so a wrong root class gives
                                                                // ClassCastException instead of the missing-view
                                                                // message.
                                                                RelativeLayout panel = (RelativeLayout) view;
                                                                return new SeekBarPanelBinding(panel, btnShuffle, bass, mid, treble,
                                                                        lowEqRow, midEqRow, highEqRow, surrooundRow, qsoundRow,
                                                                        ivSurrooundIcon, ivQsoundIcon, ivSurrooundCheck,
                                                                        ivQsoundCheck, balance, panel);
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
            }
        }
        // id holds the first failing step. For example, a layout lacking both treble and balance
        // reports treble.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
