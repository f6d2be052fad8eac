/*
 * Binds a panel made of one SeekBar, two TextViews, three ImageViews and six RelativeLayout rows,
 * each found by id under the given root. bind checks the twelve ids in one nested chain. Part way
 * through, after the first seven succeed, it casts the root to RelativeLayout, and that root later
 * fills both rootView and rootLayout. The first missing id ends the chain with a
 * NullPointerException carrying its resource name. No inflate or getRoot exists, so callers
 * inflate the layout and pass its root to bind.
 */
package databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

public final class SeekBarTextBinding {
    private final RelativeLayout rootView;
    public final SeekBar seekBar;
    /**
     * volText and label are the two TextViews. volText is checked second and label fifth.
     */
    public final TextView volText;
    /**
     * bottomRow and rowBottom are separate fields, filled from R.id.bottomRow and R.id.rowBottom.
     * Changing one id leaves the other field untouched.
     */
    public final RelativeLayout bottomRow;
    public final ImageView icDown;
    public final TextView label;
    public final ImageView icUp;
    public final ImageView icRestore;
    /**
     * rootLayout is the same object as rootView.
     */
    public final RelativeLayout rootLayout;
    public final RelativeLayout rowSlider;
    public final RelativeLayout rowBottom;
    public final RelativeLayout iconRow;
    public final RelativeLayout inputRow;
    public final RelativeLayout settingsRow;

    /**
     * Arguments of the same type sit next to each other, for example rowSlider, rowBottom and
     * iconRow. A reordering mistake compiles and swaps the fields.
     */
    private SeekBarTextBinding(RelativeLayout rootView, SeekBar seekBar, TextView volText, RelativeLayout bottomRow, ImageView icDown, TextView label,
                               ImageView icUp, ImageView icRestore, RelativeLayout rootLayout, RelativeLayout rowSlider, RelativeLayout rowBottom,
                               RelativeLayout iconRow, RelativeLayout inputRow, RelativeLayout settingsRow) {
        this.rootView = rootView;
        this.seekBar = seekBar;
        this.volText = volText;
        this.bottomRow = bottomRow;
        this.icDown = icDown;
        this.label = label;
        this.icUp = icUp;
        this.icRestore = icRestore;
        this.rootLayout = rootLayout;
        this.rowSlider = rowSlider;
        this.rowBottom = rowBottom;
        this.iconRow = iconRow;
        this.inputRow = inputRow;
        this.settingsRow = settingsRow;
    }

    public static SeekBarTextBinding bind(View view) {
        int id = R.id.seekBar;
        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(view, id);
        if (seekBar != null) {
            id = R.id.volText;
            TextView volText = (TextView) ViewBindings.findChildViewById(view, id);
            if (volText != null) {
                id = R.id.bottomRow;
                RelativeLayout bottomRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                if (bottomRow != null) {
                    id = R.id.icDown;
                    ImageView icDown = (ImageView) ViewBindings.findChildViewById(view, id);
                    if (icDown != null) {
                        id = R.id.label;
                        TextView label = (TextView) ViewBindings.findChildViewById(view, id);
                        if (label != null) {
                            id = R.id.icUp;
                            ImageView icUp = (ImageView) ViewBindings.findChildViewById(view, id);
                            if (icUp != null) {
                                id = R.id.icRestore;
                                ImageView icRestore = (ImageView) ViewBindings.findChildViewById(view, id);
                                if (icRestore != null) {
                                    // Because the cast sits mid-chain, a root that is not a
                                    // RelativeLayout fails with ClassCastException as soon as
                                    // seekBar through icRestore exist. This happens before
                                    // rowSlider and the later rows are searched.
                                    RelativeLayout panel = (RelativeLayout) view;
                                    id = R.id.rowSlider;
                                    RelativeLayout rowSlider = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                    if (rowSlider != null) {
                                        id = R.id.rowBottom;
                                        RelativeLayout rowBottom = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                        if (rowBottom != null) {
                                            id = R.id.iconRow;
                                            RelativeLayout iconRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                            if (iconRow != null) {
                                                id = R.id.inputRow;
                                                RelativeLayout inputRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                if (inputRow != null) {
                                                    id = R.id.settingsRow;
                                                    RelativeLayout settingsRow = (RelativeLayout) ViewBindings.findChildViewById(view, id);
                                                    if (settingsRow != null) {
                                                        // panel fills both rootView and rootLayout.
                                                        return new SeekBarTextBinding(panel, seekBar, volText, bottomRow, icDown, label, icUp, icRestore,
                                                                panel, rowSlider, rowBottom, iconRow, inputRow, settingsRow);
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
        // For example, with the first seven children present and rowBottom absent, id is
        // R.id.rowBottom. A missing bottomRow would instead stop the chain at the third step.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
