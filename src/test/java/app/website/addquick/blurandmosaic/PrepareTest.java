/*
 * Robolectric tests that drive the launcher screen, PrepareActivity, through the AppFlow helpers,
 * with FakeMediaStore standing in as the device media store. They cover shared and viewed image
 * intents reaching the crop screen, the consent timeout posted on the main looper, back pressed
 * before the flow starts, and the read-permission rationale and settings path when SDK_INT is
 * forced to 30. NATIVE graphics mode is set so that bitmaps are really encoded and decoded.
 * Because Build.VERSION.SDK_INT is a static field changed through reflection, `restoreSdk` resets
 * it after each test so the next test does not inherit the forced value.
 */
package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import app.website.addquick.blurandmosaic.activity.CropActivity;
import app.website.addquick.blurandmosaic.activity.PrepareActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;

/**
 * The launcher screen: shared images, the storage permission below API 33, the consent timeout.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrepareTest {

    @After
    public void restoreSdk() {
        // Puts SDK_INT back to 35 after any test that lowered it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    @Test
    public void sharedImageOpensCropOnItAfterTheConsentStep() {
        // The store is installed before launch so the shared content URI can be resolved. The
        // image is 400x300 pixels of one colour.
        FakeMediaStore media = FakeMediaStore.install();
        Uri image = media.add(1, "Camera", AlbumFlowTest.image(400, 300, 0xff336699));
        PrepareActivity prepare = AppFlow.launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, image));
        CropActivity crop = AppFlow.next(prepare);
        // The shared URI must reach the crop screen through the pref_key_image_uri preference.
        assertEquals(image.toString(), PreferenceManager.getDefaultSharedPreferences(crop).getString("pref_key_image_uri", null));
        // Waits until the crop layout holds exactly one child, so the test also covers the crop
        // screen reading the image back from the store.
        AppFlow.await(() -> ((android.view.ViewGroup) crop.findViewById(R.id.crop_layout)).getChildCount() == 1);

        // A VIEW intent carrying the same URI as data must lead straight to CropActivity as well.
        prepare = AppFlow.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(image, "image/png"));
        assertEquals(CropActivity.class.getName(), AppFlow.started(prepare).getComponent().getClassName());
    }

    @Test
    public void consentTimeoutIsPostedLongerOnTheFirstStart() {
        // The first round expects about 10 seconds and the second round, a later start, about 5
        // seconds.
        for (long seconds : new long[]{10, 5}) {
            PrepareActivity prepare = AppFlow.launch(new Intent(Intent.ACTION_MAIN));
            assertEquals(TopActivity.class.getName(), AppFlow.started(prepare).getComponent().getClassName());
            // The delay still left is the next scheduled main-looper task time minus the current
            // uptime.
            long left = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - android.os.SystemClock.uptimeMillis();
            // For example, with 10 seconds the delay must lie above 9000 ms and at most 10000 ms.
            assertTrue(left + " ms", left > (seconds - 1) * 1000 && left <= seconds * 1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            // Once the full delay has run, the timeout must start no further screen.
            assertEquals(null, shadowOf(prepare).getNextStartedActivity());
        }
    }

    @Test
    public void backBeforeTheFlowStartsLeavesNothingToOpenLater() {
        // The controller is kept so that the lifecycle can be ended by hand after back is pressed.
        ActivityController<PrepareActivity> controller = Robolectric.buildActivity(PrepareActivity.class, new Intent(Intent.ACTION_MAIN)).create().start().resume();
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        AppFlow.idle();
        // Duration.ZERO here means the main looper holds no pending task, so the timeout posted at
        // start has been removed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Even after 10 more seconds, no screen opens.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void belowApi33ARefusedPermissionShowsRationaleThenSettings() {
        // Below API 33 the screen asks for READ_EXTERNAL_STORAGE, as the next assertions check.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 30);
        String read = Manifest.permission.READ_EXTERNAL_STORAGE;
        // With rationale allowed, a denial must lead to the rationale panel rather than to the
        // settings panel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        PrepareActivity prepare = AppFlow.launch(new Intent(Intent.ACTION_MAIN));
        assertEquals(read, shadowOf(prepare).getLastRequestedPermission().requestedPermissions[0]);

        // The denial is delivered straight to the activity's callback, with no real dialog
        // involved.
        prepare.onRequestPermissionsResult(10, new String[]{read}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, prepare.findViewById(R.id.rationaleLayout).getVisibility());
        // Clears the recorded starts so the later check sees only the new request.
        shadowOf(prepare).clearNextStartedActivities();
        prepare.findViewById(R.id.rationaleOkButton).performClick();
        assertEquals(View.GONE, prepare.findViewById(R.id.rationaleLayout).getVisibility());
        // Pressing OK hides the panel and asks for the same permission again.
        assertEquals(read, shadowOf(prepare).getLastRequestedPermission().requestedPermissions[0]);

        // Once the system no longer allows a rationale, the next denial must show the settings
        // panel.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(read, false);
        prepare.onRequestPermissionsResult(10, new String[]{read}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, prepare.findViewById(R.id.settingsLayout).getVisibility());
        prepare.findViewById(R.id.openSettingsButton).performClick();
        Intent settings = AppFlow.started(prepare);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent targets this app's own package details page.
        assertEquals("package:app.website.addquick.blurandmosaic", settings.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(read);
        // The permission is granted before the result arrives, so returning from settings hides
        // the panel and continues to TopActivity.
        shadowOf(prepare).receiveResult(settings, 0, null);
        assertEquals(View.GONE, prepare.findViewById(R.id.settingsLayout).getVisibility());
        assertEquals(TopActivity.class.getName(), AppFlow.started(prepare).getComponent().getClassName());

        prepare = AppFlow.launch(new Intent(Intent.ACTION_MAIN));
        // Both the close button and the back key must finish the screen while it waits for
        // permission.
        prepare.findViewById(R.id.closeButton).performClick();
        assertTrue(prepare.isFinishing());
        prepare = AppFlow.launch(new Intent(Intent.ACTION_MAIN));
        prepare.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(prepare.isFinishing());
    }
}
