/*
 * Robolectric tests for the save screen and the info screen, reached through the AppFlow helpers
 * and checked through the default shared preferences and the intents the screens start. The save
 * tests cover sharing, including a share with no activity to resolve it, the two closing buttons
 * with their result codes, the launch counter and the rating dialog. The info tests cover the
 * grey-scale switch, the gallery-type choices at two SDK levels, the links, the policy WebView and
 * the consent button. SDK_INT is changed by reflection in one test, so `restoreSdk` puts it back
 * after each test.
 */
package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.website.addquick.blurandmosaic.activity.CropActivity;
import app.website.addquick.blurandmosaic.activity.InfoActivity;
import app.website.addquick.blurandmosaic.activity.SaveActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;
import util.AppSettings;

/**
 * The save screen's actions and rating prompt, and every option of the info screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveInfoTest {
    /**
     * This store link is expected both from a "yes" to the rating prompt and from the review
     * button.
     */
    private static final String MARKET = "market://details?id=app.website.addquick.blurandmosaic";
    /**
     * The tests write and read preference keys directly to set up and check each screen.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * The image URI is passed as a plain string extra, and the share intent must carry it back
     * unchanged. The second extra name is used exactly as written.
     */
    private static SaveActivity openSave(boolean askRating) {
        return AppFlow.open(new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("SEND_IMAGE_URI", "content://media/external/images/media/7").putExtra("SEND_AKE_RATING", askRating));
    }

    private static InfoActivity openInfo() {
        TopActivity top = AppFlow.startApp();
        // Clicking the top screen's third row opens the info screen, which AppFlow.next returns.
        top.findViewById(R.id.thirdRow).performClick();
        return AppFlow.next(top);
    }

    @Test
    public void saveSharesConfirmsClosesAndCountsItsStarts() {
        SaveActivity save = openSave(false);
        // Each start of the save screen raises pref_launch_count: 1 here, and 2 after the second
        // open.
        assertEquals(1, prefs.getInt("pref_launch_count", 0));
        save.findViewById(R.id.secondLabel).performClick();
        Intent chooser = AppFlow.started(save);
        // The chooser wraps the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("content://media/external/images/media/7", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("by Blur and Mosaic (Android App)", send.getStringExtra(Intent.EXTRA_TEXT));
        // With activity checking on, Robolectric throws when no activity resolves an intent, so
        // the next share must fail and show the share_failed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        save.findViewById(R.id.secondLabel).performClick();
        assertEquals(save.getString(R.string.share_failed), ShadowToast.getTextOfLatestToast());

        save.findViewById(R.id.thirdLabel).performClick();
        // The third label closes the screen with RESULT_OK, while the first label closes it with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(save).getResultCode());
        assertTrue(save.isFinishing());
        save = openSave(false);
        assertEquals(2, prefs.getInt("pref_launch_count", 0));
        save.findViewById(R.id.firstLabel).performClick();
        assertTrue(save.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(save).getResultCode());
    }

    @Test
    public void ratingPromptOpensTheMarketAndEitherAnswerStopsIt() {
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            // The flag is set to true before each round, so the check that the answer cleared it
            // holds for both buttons.
            prefs.edit().putBoolean("pref_rating_shown", true).commit();
            SaveActivity save = openSave(true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            // Lets posted main-thread work run before the stored flag and the started activity are
            // checked.
            AppFlow.idle();
            assertFalse(prefs.getBoolean("pref_rating_shown", true));
            Intent market = shadowOf(save).getNextStartedActivity();
            // Only the positive button opens the market link. The negative button starts nothing,
            // so both sides compare as null.
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? MARKET : null, market == null ? null : market.getDataString());
        }
    }

    @Test
    public void infoSettingsStoreAndTakeEffect() {
        // Preset to true so the switch must start checked.
        prefs.edit().putBoolean("key_save_gray_scale", true).commit();
        InfoActivity info = openInfo();
        assertEquals("1.0", ((TextView) info.findViewById(R.id.version_str)).getText().toString());
        CompoundButton gray = info.findViewById(R.id.save_gray_scale_switch);
        assertTrue(gray.isChecked());
        gray.performClick();
        // The click must update both the stored value and what AppSettings reports.
        assertFalse(prefs.getBoolean("key_save_gray_scale", true));
        assertFalse(AppSettings.isSaveGrayScale());

        info.findViewById(R.id.gallery_type_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // At API 35, list item 1 stores type 1 and item 0 stores type 3. The item index and the
        // stored value therefore do not match one to one.
        assertEquals(1, prefs.getInt("pref_key_gallery_type", -1));
        assertEquals(info.getString(R.string.type_gallery_picker), ((TextView) info.findViewById(R.id.gallery_type_text)).getText().toString());
        info.findViewById(R.id.gallery_type_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(3, prefs.getInt("pref_key_gallery_type", -1));
        // The SDK is lowered before the dialog opens, because at API 30 the same positions give
        // other types: item 2 shows the document label and item 0 stores 0.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        info.findViewById(R.id.gallery_type_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(info.getString(R.string.type_gallery_document), ((TextView) info.findViewById(R.id.gallery_type_text)).getText().toString());
        info.findViewById(R.id.gallery_type_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(0, prefs.getInt("pref_key_gallery_type", -1));
        // Restored to 35 before the last step, so the choice made there is read with the API 35
        // list.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);

        info.findViewById(R.id.gallery_type_button).performClick();
        // At API 35, item 2 stores type 2, and the top screen's first row must hand that type to
        // the crop screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        TopActivity top = AppFlow.startApp();
        top.findViewById(R.id.firstRow).performClick();
        Intent crop = AppFlow.started(top);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The fallback here is 0, so reading 2 proves that the extra was actually set.
        assertEquals(2, crop.getIntExtra("SELECT_GALLERY_TYPE", 0));
    }

    @Test
    public void infoLinksPolicyAndConsent() {
        InfoActivity info = openInfo();
        info.findViewById(R.id.review_button).performClick();
        assertEquals(MARKET, AppFlow.started(info).getDataString());
        info.findViewById(R.id.share_button).performClick();
        Intent share = AppFlow.started(info);
        // The share button sends plain text holding the app name and its store page link.
        assertEquals("text/plain", share.getType());
        assertEquals("Blur and Mosaic (Android App)\nhttps://play.google.com/store/apps/details?id=app.website.addquick.blurandmosaic",
                share.getStringExtra(Intent.EXTRA_TEXT));
        info.findViewById(R.id.site_button).performClick();
        assertEquals(info.getString(R.string.addquick_url_site), AppFlow.started(info).getDataString());

        // Consent status UNKNOWN (0): the GDPR section shows and the policy is the non-Japanese one.
        ViewGroup container = info.findViewById(R.id.info_container);
        info.findViewById(R.id.privacy_policy_button).performClick();
        // The policy WebView is added as the last child of the info container.
        WebView policy = (WebView) container.getChildAt(container.getChildCount() - 1);
        assertEquals(info.getString(R.string.addquick_url_pp_other), shadowOf(policy).getLastLoadedUrl());
        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back removes only the WebView, leaving the container with its one original
        // child, and does not close the screen.
        assertEquals(1, container.getChildCount());
        assertFalse(info.isFinishing());

        assertEquals(View.VISIBLE, info.findViewById(R.id.gdpr_layout).getVisibility());
        info.findViewById(R.id.consent_button).performClick();
        // The progress indicator shows while consent is requested. After idling it is gone, and a
        // dialog reports that consent is unavailable.
        assertEquals(View.VISIBLE, info.findViewById(R.id.consent_progress).getVisibility());
        AppFlow.idle();
        assertEquals(View.GONE, info.findViewById(R.id.consent_progress).getVisibility());
        assertEquals(info.getString(R.string.message_consent_unavailable),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With no WebView open, back closes the info screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertTrue(info.isFinishing());
    }
}
