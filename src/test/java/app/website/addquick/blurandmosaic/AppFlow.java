package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import app.website.addquick.blurandmosaic.activity.PrepareActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;

/**
 * Runs screens as Android would: an intent starts its activity, which then gets the main looper's
 * posted work; the next screen is the intent the last one started.
 */
final class AppFlow {
    private AppFlow() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; background loads get up to 10 s. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            System.out.println("Start reached " + type.getSimpleName());
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent the activity started last, which must exist. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing", intent);
        return intent;
    }

    static <T extends Activity> T next(Activity from) {
        return open(started(from));
    }

    /** The launcher intent, as the home screen sends it. */
    static PrepareActivity launch(Intent intent) {
        return open(intent.setClassName("app.website.addquick.blurandmosaic", PrepareActivity.class.getName()));
    }

    /** The app's start: the launcher screen, then the top screen it opens. */
    static TopActivity startApp() {
        return next(launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)));
    }
}
