package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.website.addquick.blurandmosaic.activity.PrepareActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;
import common.AppUtils;
import util.DensityUtils;

/**
 * The app's start as Android runs it: the launcher intent, then each screen the last one opens.
 * Run alone (see README) it prints the screens it passes through.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Starts the activity of the intent and idles the main looper; the next started intent, or null. */
    static Intent run(Class<? extends Activity> type, Intent intent) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Start reached " + type.getSimpleName());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherPassesConsentAndOpensTopWithItsOptionsAndBanner() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Intent next = run(PrepareActivity.class, launch);
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("request_by_prepare", false));

        TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Start reached TopActivity");
        for (int id : new int[]{R.id.firstRow, R.id.topRow, R.id.thirdRow}) {
            assertEquals(View.VISIBLE, top.findViewById(id).getVisibility());
            assertTrue(top.findViewById(id).isShown());
        }
        ViewGroup adSpace = top.findViewById(R.id.fifthRow);
        assertEquals((int) DensityUtils.toPixels(AppUtils.getAdSpaceHeight(top)), adSpace.getLayoutParams().height);
        assertTrue(((ViewGroup) top.findViewById(R.id.sixthRow)).getChildAt(0) instanceof AdView);
    }
}
