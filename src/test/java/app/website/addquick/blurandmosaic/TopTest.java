/*
 * Robolectric tests for the top screen: the camera option at API 35 through FakeMediaStore and at
 * API 28 through a FileProvider DCIM file, a camera result that arrives after the activity is
 * recreated, the return from the info screen, the screen size stored on pause or after focus, and
 * the banner rules. Results are fed back through `shadowOf(...).receiveResult`, and the outcome is
 * read from the next started intent and from the pref_key_image_uri preference. `restoreSdk`
 * resets the SDK_INT that one test lowers.
 */
package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.website.addquick.blurandmosaic.activity.CropActivity;
import app.website.addquick.blurandmosaic.activity.InfoActivity;
import app.website.addquick.blurandmosaic.activity.SaveActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;
import common.AppUtils;
import util.DensityUtils;

/**
 * The top screen's camera and info options, its stored content size, and the banners' rules.
 */
@RunWith(RobolectricTestRunner.class)
public class TopTest {

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    /**
     * Reads a string from the default preferences, or null if it is not set.
     */
    private static String preference(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    @Test
    public void cameraWritesThroughMediaStoreAndATakenPhotoOpensCrop() {
        // Installed before the click so the camera option's media-store insert lands in the test
        // store.
        FakeMediaStore media = FakeMediaStore.install();
        TopActivity top = AppFlow.startApp();
        top.findViewById(R.id.topRow).performClick();
        Intent camera = AppFlow.started(top);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The inserted row's relative path, column 6, must be "DCIM".
        assertEquals("DCIM", media.row(output)[6]);
        shadowOf(top).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled capture must delete the row it inserted.
        assertNull(media.row(output));

        // The track title is a second way to open the camera.
        top.findViewById(R.id.trackTitle).performClick();
        camera = AppFlow.started(top);
        output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(top).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = AppFlow.started(top);
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // Camera photos carry gallery type -1, which differs from the fallback 0, so the extra
        // must be present.
        assertEquals(-1, crop.getIntExtra("SELECT_GALLERY_TYPE", 0));
        assertEquals(output.toString(), preference("pref_key_image_uri"));
    }

    @Test
    public void aPhotoTakenWhileTheTopScreenWasRecreatedStillOpensCrop() {
        FakeMediaStore.install();
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).setup();
        controller.get().findViewById(R.id.topRow).performClick();
        Intent camera = AppFlow.started(controller.get());
        // The activity is recreated between the camera start and its result, so the output URI
        // must survive recreation for the stored preference to match it.
        TopActivity top = controller.recreate().get();
        shadowOf(top).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(CropActivity.class.getName(), AppFlow.started(top).getComponent().getClassName());
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString(), preference("pref_key_image_uri"));
    }

    @Test
    public void cameraBelowApi29GetsAFileProviderUriForADcimFile() {
        TopActivity top = AppFlow.startApp();
        // Lowered only after the app has started, so that only the camera path sees API 28.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // Robolectric keeps public folders outside its external storage root: one root, as on a device.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        top.findViewById(R.id.topRow).performClick();
        Intent camera = AppFlow.started(top);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Below API 29 the camera gets a URI from the app's file provider, with a /dcim/ path
        // ending in .jpg, instead of a media-store URI.
        assertEquals("app.website.addquick.blurandmosaic.provider", output.getAuthority());
        assertTrue(output.getPath(), output.getPath().startsWith("/dcim/") && output.getPath().endsWith(".jpg"));
        shadowOf(top).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(CropActivity.class.getName(), AppFlow.started(top).getComponent().getClassName());
        // The stored preference is a file: URI of the DCIM file, not the provider URI that was
        // handed to the camera.
        assertTrue(preference("pref_key_image_uri").startsWith("file:/") && preference("pref_key_image_uri").contains("DCIM"));
    }

    @Test
    public void infoReturnKeepsTopAndAnythingElseClosesIt() {
        TopActivity top = AppFlow.startApp();
        top.findViewById(R.id.fourthLabel).performClick();
        InfoActivity info = AppFlow.next(top);
        info.findViewById(R.id.return_button).performClick();
        assertTrue(info.isFinishing());
        // The info screen's own result code is fed back, and it must leave the top screen open. A
        // RESULT_CANCELED result must close it.
        shadowOf(top).receiveResult(new Intent(top, InfoActivity.class), shadowOf(info).getResultCode(), null);
        assertFalse(top.isFinishing());
        shadowOf(top).receiveResult(new Intent(top, InfoActivity.class), Activity.RESULT_CANCELED, null);
        assertTrue(top.isFinishing());
    }

    @Test
    public void contentSizeIsStoredOnPauseOrTheDefaultBeforeLayout() {
        ActivityController<TopActivity> controller = Robolectric.buildActivity(TopActivity.class).create().start().resume();
        // Paused before any layout or focus, so the stored height falls back to the display height
        // in pixels.
        controller.pause();
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels,
                AppUtils.INSTANCE.getScreenHeight(controller.get()));

        controller = Robolectric.buildActivity(TopActivity.class).setup();
        AppFlow.idle();
        // Focus is given only after layout and idling, when content_layout has a real size that
        // becomes the stored width and height.
        controller.get().onWindowFocusChanged(true);
        ViewGroup content = controller.get().findViewById(R.id.content_layout);
        assertTrue(content.getHeight() > 0);
        assertEquals(content.getHeight(), AppUtils.INSTANCE.getScreenHeight(controller.get()));
        assertEquals(content.getWidth(), AppUtils.INSTANCE.getScreenWidth(controller.get()));
    }

    @Test
    public void bannersTakeTheStoredHeightAndTurnOffAfterOpensPerTheRules() {
        TopActivity top = AppFlow.startApp();
        // The fifth row's height is the stored ad-space height in dp, converted to pixels and
        // truncated to int.
        assertEquals((int) DensityUtils.toPixels(AppUtils.getAdSpaceHeight(top)), top.findViewById(R.id.fifthRow).getLayoutParams().height);
        ViewGroup container = top.findViewById(R.id.sixthRow);
        // The sixth row holds the AdView as its first child, using the top-banner unit id.
        AdView adView = (AdView) container.getChildAt(0);
        assertEquals(top.getString(R.string.admob_top_banner), adView.getAdUnitId());

        // The first open keeps ads (none opened lately); the second, at once, hits the time rule.
        adView.getAdListener().onAdOpened();
        adView.getAdListener().onAdClosed();
        assertEquals(1, container.getChildCount());
        adView.getAdListener().onAdOpened();
        adView.getAdListener().onAdClosed();
        // After the second quick open and close, the banner is removed from its container.
        assertEquals(0, container.getChildCount());

        // Within the pause every screen keeps the banner space but sets up no ad.
        SaveActivity save = AppFlow.open(new Intent(top, SaveActivity.class));
        assertEquals((int) DensityUtils.toPixels(AppUtils.getBannerHeight(save)), save.findViewById(R.id.firstRow).getLayoutParams().height);
        // The save screen still holds an AdView in its second row, but no listener was set on it.
        assertNull(((AdView) ((ViewGroup) save.findViewById(R.id.secondRow)).getChildAt(0)).getAdListener());

        // The per-screen count: max_ad_open_count opens turn the banner off even when the time rule allows.
        PreferenceManager.getDefaultSharedPreferences(top).edit().clear().commit();
        InfoActivity info = AppFlow.open(new Intent(top, InfoActivity.class));
        container = info.findViewById(R.id.ad_view_container);
        adView = (AdView) container.getChildAt(0);
        for (int i = 0; i < top.getResources().getInteger(R.integer.max_ad_open_count); i++) {
            // Wiping the preferences before each open keeps the stored time state empty, so only
            // the per-screen open count can remove the banner.
            PreferenceManager.getDefaultSharedPreferences(top).edit().clear().commit();
            adView.getAdListener().onAdOpened();
        }
        adView.getAdListener().onAdClosed();
        // Reaching max_ad_open_count opens and then closing removes the banner from the info
        // screen.
        assertEquals(0, container.getChildCount());
    }
}
