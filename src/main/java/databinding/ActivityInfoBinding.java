/*
 * Gives the info screen typed access to its root and thirteen required children: two ad
 * containers, a content frame, the gray-scale switch, a text label, eight views used as buttons
 * and a progress bar. inflate inflates the layout and hands the root to bind. bind looks each
 * child up in a fixed order and builds the binding only if all of them are present; otherwise it
 * throws on the first one missing. Fields are final and set once in the private constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.website.addquick.blurandmosaic.R;
import androidx.viewbinding.ViewBindings;

/**
 * Typed references to the views of the info screen that InfoActivity reads.
 */
public final class ActivityInfoBinding {
    private final RelativeLayout rootView;
    public final RelativeLayout infoAdsSpace;
    public final RelativeLayout adViewContainer;
    public final FrameLayout infoContainer;
    /**
     * The type is android.widget.Switch, so the layout element with this id must be a Switch or a
     * subclass of it.
     */
    public final Switch saveGrayScaleSwitch;
    /**
     * The button fields are typed View, so the layout may use any view class for them, and callers
     * get only View methods such as click listeners and visibility.
     */
    public final View galleryTypeButton;
    public final TextView galleryTypeText;
    public final View returnButton;
    public final View reviewButton;
    public final View shareButton;
    public final View siteButton;
    public final View privacyPolicyButton;
    public final View consentButton;
    public final ProgressBar consentProgress;

    private ActivityInfoBinding(RelativeLayout rootView, RelativeLayout infoAdsSpace, RelativeLayout adViewContainer, FrameLayout infoContainer, Switch saveGrayScaleSwitch, View galleryTypeButton, TextView galleryTypeText, View returnButton, View reviewButton, View shareButton, View siteButton, View privacyPolicyButton, View consentButton, ProgressBar consentProgress) {
        this.rootView = rootView;
        this.infoAdsSpace = infoAdsSpace;
        this.adViewContainer = adViewContainer;
        this.infoContainer = infoContainer;
        this.saveGrayScaleSwitch = saveGrayScaleSwitch;
        this.galleryTypeButton = galleryTypeButton;
        this.galleryTypeText = galleryTypeText;
        this.returnButton = returnButton;
        this.reviewButton = reviewButton;
        this.shareButton = shareButton;
        this.siteButton = siteButton;
        this.privacyPolicyButton = privacyPolicyButton;
        this.consentButton = consentButton;
        this.consentProgress = consentProgress;
    }

    /**
     * Checks the children in the order below; the exception names the first missing view.
     */
    public static ActivityInfoBinding bind(View view) {
        // Each step reassigns id before its lookup. The nesting stops at the first null and leaves
        // id on the missing view for the message below.
        int id = R.id.info_ads_space;
        RelativeLayout infoAdsSpace = (RelativeLayout) ViewBindings.findChildViewById(view, id);
        if (infoAdsSpace != null) {
            id = R.id.ad_view_container;
            RelativeLayout adViewContainer = (RelativeLayout) ViewBindings.findChildViewById(view, id);
            if (adViewContainer != null) {
                id = R.id.info_container;
                FrameLayout infoContainer = (FrameLayout) ViewBindings.findChildViewById(view, id);
                if (infoContainer != null) {
                    id = R.id.save_gray_scale_switch;
                    // The cast comes before the null check, so a view with this id that is not a
                    // Switch throws ClassCastException rather than the missing-view error.
                    Switch saveGrayScaleSwitch = (Switch) ViewBindings.findChildViewById(view, id);
                    if (saveGrayScaleSwitch != null) {
                        id = R.id.gallery_type_button;
                        View galleryTypeButton = ViewBindings.findChildViewById(view, id);
                        if (galleryTypeButton != null) {
                            id = R.id.gallery_type_text;
                            TextView galleryTypeText = (TextView) ViewBindings.findChildViewById(view, id);
                            if (galleryTypeText != null) {
                                id = R.id.return_button;
                                View returnButton = ViewBindings.findChildViewById(view, id);
                                if (returnButton != null) {
                                    id = R.id.review_button;
                                    View reviewButton = ViewBindings.findChildViewById(view, id);
                                    if (reviewButton != null) {
                                        id = R.id.share_button;
                                        View shareButton = ViewBindings.findChildViewById(view, id);
                                        if (shareButton != null) {
                                            id = R.id.site_button;
                                            View siteButton = ViewBindings.findChildViewById(view, id);
                                            if (siteButton != null) {
                                                id = R.id.privacy_policy_button;
                                                View privacyPolicyButton = ViewBindings.findChildViewById(view, id);
                                                if (privacyPolicyButton != null) {
                                                    id = R.id.consent_button;
                                                    View consentButton = ViewBindings.findChildViewById(view, id);
                                                    if (consentButton != null) {
                                                        id = R.id.consent_progress;
                                                        ProgressBar consentProgress = (ProgressBar) ViewBindings.findChildViewById(view, id);
                                                        if (consentProgress != null) {
                                                            // Reached only when all thirteen lookups succeeded.
                                                            // The root is cast to RelativeLayout, so a different
                                                            // root element type fails here.
                                                            return new ActivityInfoBinding((RelativeLayout) view, infoAdsSpace, adViewContainer, infoContainer, saveGrayScaleSwitch, galleryTypeButton, galleryTypeText, returnButton, reviewButton, shareButton, siteButton, privacyPolicyButton, consentButton, consentProgress);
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
        // getResourceName gives the id in its full package:type/name form. For example, when only
        // the progress bar is absent, the name ends in id/consent_progress.
        String missingId = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    public static ActivityInfoBinding inflate(LayoutInflater inflater) {
        // With no parent, the root's own layout_ attributes are not resolved against any
        // container.
        return inflate(inflater, null, false);
    }

    public static ActivityInfoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflates the root unattached and adds it afterwards if asked. attachToParent true with a
        // null parent throws at addView.
        View root = inflater.inflate(R.layout.activity_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public RelativeLayout getRoot() {
        return rootView;
    }
}
