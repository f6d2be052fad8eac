/*
 * Launches the app through AppFlow with the launcher intent and follows it to the top screen. The
 * prepare screen must start the top screen with a true request_by_prepare extra and be finishing.
 * The opened top screen must show its three option rows, size its ad row from AppUtils, and hold
 * an AdView as the banner row's first child.
 */
package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.website.addquick.blurandmosaic.activity.PrepareActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;
import common.AppUtils;
import util.DensityUtils;

/**
 * The app's start as Android runs it. Run alone (see README) it prints the screens it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherPassesConsentAndOpensTopWithItsOptionsAndBanner() {
        PrepareActivity prepare = AppFlow.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent next = AppFlow.started(prepare);
        assertEquals(TopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("request_by_prepare", false));
        assertTrue(prepare.isFinishing());

        TopActivity top = AppFlow.open(next);
        for (int id : new int[]{R.id.firstRow, R.id.topRow, R.id.thirdRow}) {
            assertTrue(top.findViewById(id).isShown());
        }
        ViewGroup adSpace = top.findViewById(R.id.fifthRow);
        // Layout params hold whole pixels, so the AppUtils height is passed through
        // DensityUtils.toPixels and cast to int before the comparison.
        assertEquals((int) DensityUtils.toPixels(AppUtils.getAdSpaceHeight(top)), adSpace.getLayoutParams().height);
        assertTrue(((ViewGroup) top.findViewById(R.id.sixthRow)).getChildAt(0) instanceof AdView);
    }
}
