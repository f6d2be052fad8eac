/*
 * Builds a 640x480 bitmap whose pixels encode their own coordinates and adds it to a fresh
 * FakeMediaStore before each test. The tests then drive the crop screen through AppFlow, either
 * from the top screen's gallery option with a chosen gallery type or from the album's detail
 * screen. They check which picker each type asks for and that the pick is stored and reloaded
 * after recreation. They also check that a portrait image fits the area, that aspect buttons and
 * drags set the frame, and that the crop file holds exactly the framed pixels. A non-image file
 * must fail to load.
 */
package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import app.website.addquick.blurandmosaic.activity.CropActivity;
import app.website.addquick.blurandmosaic.activity.EditActivity;
import app.website.addquick.blurandmosaic.activity.ImageAlbumActivity;
import app.website.addquick.blurandmosaic.activity.ImageDetailActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;
import common.AppUtils;
import common.CropImageView;

/**
 * Choosing an image for the crop screen, cropping it, and painting mosaic or blur over it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropEditTest {
    /**
     * Parallel to ASPECT_LABELS: index 0 is the default option and indexes 1 to 12 are options 1
     * to 12, so icon i and label i belong to the same option.
     */
    private static final int[] ASPECT_ICONS = {R.id.aspect_default_icon, R.id.aspect_option1_icon, R.id.aspect_option2_icon,
            R.id.aspect_option3_icon, R.id.aspect_option4_icon, R.id.aspect_option5_icon, R.id.aspect_option6_icon,
            R.id.aspect_option7_icon, R.id.aspect_option8_icon, R.id.aspect_option9_icon, R.id.aspect_option10_icon,
            R.id.aspect_option11_icon, R.id.aspect_option12_icon};
    /**
     * The label texts are read as "a:b" ratios by the aspect test, so every entry after index 0
     * must show text of that form.
     */
    private static final int[] ASPECT_LABELS = {R.id.aspect_default_label, R.id.aspect_option1_label, R.id.aspect_option2_label,
            R.id.aspect_option3_label, R.id.aspect_option4_label, R.id.aspect_option5_label, R.id.aspect_option6_label,
            R.id.aspect_option7_label, R.id.aspect_option8_label, R.id.aspect_option9_label, R.id.aspect_option10_label,
            R.id.aspect_option11_label, R.id.aspect_option12_label};

    private FakeMediaStore media;
    /**
     * Uri of the coordinate-encoded image, used as the picker's answer.
     */
    private Uri coded;

    @Before
    public void setUp() {
        media = FakeMediaStore.install();
        // Each pixel tells its own coordinates: red and green the low bits, blue the high ones.
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                // Example: x=459, y=379 gives red 203, green 123 and blue (1<<4)|1 = 17. Since
                // x<640 and y<480, x>>8 is at most 2 and y>>8 at most 1, so both fit in one nibble
                // of blue.
                bitmap.setPixel(x, y, Color.rgb(x & 0xff, y & 0xff, (x >> 8) << 4 | (y >> 8)));
            }
        }
        coded = media.add(5, "Camera", bitmap);
    }

    private static int[] coordinates(int pixel) {
        // Reverses the encoding from setUp: pixel (203,123,17) gives x = 203|1<<8 = 459 and y =
        // 123|1<<8 = 379. Exact results need the cropped file's pixels to equal the source's.
        return new int[]{Color.red(pixel) | (Color.blue(pixel) >> 4) << 8, Color.green(pixel) | (Color.blue(pixel) & 0xf) << 8};
    }

    /**
     * Each call starts the app anew, so every crop screen gets its own top screen and gallery
     * type.
     */
    private static CropActivity openCrop(int galleryType) {
        return AppFlow.open(cropIntent(galleryType));
    }

    /** The top screen's gallery option with the gallery type the info screen stores. */
    private static Intent cropIntent(int galleryType) {
        TopActivity top = AppFlow.startApp();
        // The type must be stored before the click so that the crop intent carries it.
        AppUtils.INSTANCE.setGalleryType(top, galleryType);
        // The content size the top screen measured: the crop view fits the image into it, here
        // at half size (320x240) without sampling.
        AppUtils.INSTANCE.saveScreenDimensions(top, 320, 480);
        top.findViewById(R.id.firstRow).performClick();
        Intent intent = AppFlow.started(top);
        // -9 as the default keeps a missing extra from matching any gallery type the tests use.
        assertEquals(galleryType, intent.getIntExtra("SELECT_GALLERY_TYPE", -9));
        return intent;
    }

    /** The crop button of the detail screen, on the first image of the album's bucket at that position. */
    private static CropActivity cropFromDetail(int bucketPosition, Activity[] opened) {
        // The detail path's crop uses gallery type 0, stored on the application context before the
        // album opens.
        AppUtils.INSTANCE.setGalleryType(RuntimeEnvironment.getApplication(), 0);
        ImageAlbumActivity album = AlbumFlowTest.openAlbum();
        // Same 320x480 as cropIntent, so the crop view again shows the 640x480 image at 320x240.
        AppUtils.INSTANCE.saveScreenDimensions(album, 320, 480);
        AlbumFlowTest.tap((AdapterView<?>) album.findViewById(R.id.album_list), bucketPosition);
        AlbumFlowTest.tap((AdapterView<?>) album.findViewById(R.id.image_grid), 0);
        ImageDetailActivity detail = AppFlow.next(album);
        detail.findViewById(R.id.detail_crop_button).performClick();
        // The caller passes an array of at least two slots and gets album and detail back, so it
        // can check that crop done finishes both.
        opened[0] = album;
        opened[1] = detail;
        return AppFlow.next(detail);
    }

    /**
     * The image loads in the background, so this waits, up to AppFlow.await's 10 s, until the crop
     * layout holds exactly one child, and returns that child. A failed load leaves the layout
     * empty and this times out.
     */
    private static CropImageView awaitCropView(CropActivity crop) {
        ViewGroup layout = crop.findViewById(R.id.crop_layout);
        AppFlow.await(() -> layout.getChildCount() == 1);
        return (CropImageView) layout.getChildAt(0);
    }

    /**
     * Sends one single-pointer event in the view's own coordinates; the event is recycled after
     * dispatch because MotionEvent.obtain takes it from a pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Decodes the file that cropImage writes in the app's files directory; it is read anew on each
     * call, so it reflects the latest crop. BitmapFactory.decodeFile returns null if the file is
     * missing or unreadable.
     */
    private static Bitmap croppedFile() {
        return BitmapFactory.decodeFile(new File(RuntimeEnvironment.getApplication().getFilesDir(), CropImageView.CROPPED_FILE_NAME).getPath());
    }

    /**
     * Delivers the result as if the started picker or screen had returned it, then idles so that
     * the work it posts runs.
     */
    private static void answer(Activity activity, Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
        AppFlow.idle();
    }

    @Test
    public void pickerTypesAskTheRightAppAndStoreThePick() {
        // Type 3 asks for the system photo picker for images.
        CropActivity crop = openCrop(3);
        Intent picker = AppFlow.started(crop);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        assertEquals("image/*", picker.getType());
        answer(crop, picker, Activity.RESULT_OK, new Intent().setData(coded));
        CropImageView view = awaitCropView(crop);
        // The picked uri is stored as a string in the default preferences under
        // pref_key_image_uri.
        assertEquals(coded.toString(), PreferenceManager.getDefaultSharedPreferences(crop)
                .getString(crop.getString(R.string.pref_key_image_uri), null));
        // 640x480 fitted into the stored width of 320 gives scale 0.5: 320x240.
        assertEquals(320f, view.getViewW(), 0.01f);
        assertEquals(240f, view.getViewH(), 0.01f);
        assertTrue(((ViewGroup) crop.findViewById(R.id.ad_view_container)).getChildCount() > 0);

        // Type 1 sends a chooser wrapping a GET_CONTENT intent pinned to the Google Photos
        // package; cancelling it returns to the top screen and finishes.
        crop = openCrop(1);
        Intent chooser = AppFlow.started(crop);
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        assertEquals("image/*", target.getType());
        assertEquals("com.google.android.apps.photos", target.getPackage());
        answer(crop, chooser, Activity.RESULT_CANCELED, null);
        assertEquals(TopActivity.class.getName(), AppFlow.started(crop).getComponent().getClassName());
        assertTrue(crop.isFinishing());

        // Type 2 wraps OPEN_DOCUMENT instead; after a successful load, the back key also returns
        // to the top screen.
        crop = openCrop(2);
        chooser = AppFlow.started(crop);
        target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, target.getAction());
        assertEquals("image/*", target.getType());
        answer(crop, chooser, Activity.RESULT_OK, new Intent().setData(coded));
        awaitCropView(crop);
        crop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(TopActivity.class.getName(), AppFlow.started(crop).getComponent().getClassName());

        // The detail screen's crop (type 0) loads the image it stored; back only finishes.
        crop = cropFromDetail(0, new Activity[2]);
        awaitCropView(crop);
        crop.findViewById(R.id.crop_back).performClick();
        assertTrue(crop.isFinishing());
        // Unlike the gallery path, the detail path's back starts nothing.
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void aRecreatedScreenLoadsThePickedImageAgainWithoutAskingAnew() {
        // Built directly rather than through AppFlow.open so that the controller can recreate the
        // activity.
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, cropIntent(3)).setup();
        answer(controller.get(), AppFlow.started(controller.get()), Activity.RESULT_OK, new Intent().setData(coded));
        awaitCropView(controller.get());
        // The recreated instance must load the stored pick again without starting another picker,
        // shown by the empty started-activity queue and the same 320 width.
        CropActivity crop = controller.recreate().get();
        assertNull(shadowOf(crop).getNextStartedActivity());
        assertEquals(320f, awaitCropView(crop).getViewW(), 0.01f);
    }

    @Test
    public void aPortraitImageAndItsFrameFitTheCropArea() {
        // 300x500, a 0.6 aspect ratio.
        Uri portrait = media.add(6, "Portrait", Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888));
        CropActivity crop = openCrop(3);
        answer(crop, AppFlow.started(crop), Activity.RESULT_OK, new Intent().setData(portrait));
        CropImageView view = awaitCropView(crop);
        ViewGroup area = crop.findViewById(R.id.crop_layout);
        // The stored 320x480 would show the image at 288x480, taller than the area: it is scaled down to fit.
        assertTrue(area.getHeight() < 480);
        assertTrue(view.getLeft() >= 0 && view.getTop() >= 0);
        assertTrue(view.getRight() <= area.getWidth() && view.getBottom() <= area.getHeight());
        // The view keeps the image's 300/500 = 0.6 ratio after being scaled to fit.
        assertEquals(0.6f, (float) view.getWidth() / view.getHeight(), 0.01f);
        // The frame's bottom-right corner is the view's: dragged to the middle, it crops the top-left quarter.
        touch(view, MotionEvent.ACTION_DOWN, view.getWidth(), view.getHeight());
        touch(view, MotionEvent.ACTION_MOVE, view.getViewW() / 2, view.getViewH() / 2);
        touch(view, MotionEvent.ACTION_UP, view.getViewW() / 2, view.getViewH() / 2);
        // cropImage returns 0 here, and the crop file is then read back.
        assertEquals(0, view.cropImage());
        // Half the view in each direction is half the image: 300/2 = 150 and 500/2 = 250.
        assertEquals(150, croppedFile().getWidth());
        assertEquals(250, croppedFile().getHeight());
    }

    @Test
    public void aspectButtonsSetTheFrameWhichTouchMovesAndResizesAndDoneCropsExactly() {
        Activity[] albumAndDetail = new Activity[2];
        CropActivity crop = cropFromDetail(0, albumAndDetail);
        CropImageView view = awaitCropView(crop);
        for (int i = 0; i < ASPECT_ICONS.length; i++) {
            // Even indexes click the icon and odd ones the label, so both kinds of control are
            // exercised.
            crop.findViewById(i % 2 == 0 ? ASPECT_ICONS[i] : ASPECT_LABELS[i]).performClick();
            for (int j = 0; j < ASPECT_ICONS.length; j++) {
                // Only the option just chosen has a colour filter on its icon.
                assertEquals(i == j, ((ImageView) crop.findViewById(ASPECT_ICONS[j])).getColorFilter() != null);
            }
            // Crops with the frame the option set, before any drag.
            assertEquals(0, view.cropImage());
            Bitmap cropped = croppedFile();
            String label = ((TextView) crop.findViewById(ASPECT_LABELS[i])).getText().toString();
            if (i == 0) {
                assertEquals(640, cropped.getWidth());
                assertEquals(480, cropped.getHeight());
            } else {
                // Each ratio must match within 0.02, with the frame filling the full width or the
                // full height. For example, 1:1 gives 480x480, centred at x 80 to 560.
                String[] ratio = label.split(":");
                assertEquals(label, Float.parseFloat(ratio[0]) / Float.parseFloat(ratio[1]),
                        (float) cropped.getWidth() / cropped.getHeight(), 0.02f);
                assertTrue(label, cropped.getWidth() == 640 || cropped.getHeight() == 480);
            }
        }

        // 1:1 in the 320x240 view (the image at half size) is (40,0)-(280,240). The bottom-right corner dragged towards
        // (180,100) keeps the square: (40,0)-(180,140); then the frame moves by (50,50).
        crop.findViewById(R.id.aspect_option1_label).performClick();
        touch(view, MotionEvent.ACTION_DOWN, 280, 240);
        touch(view, MotionEvent.ACTION_MOVE, 180, 100);
        touch(view, MotionEvent.ACTION_UP, 180, 100);
        // (100,70) lies inside the new frame (40,0)-(180,140), so this drag moves the frame
        // instead of resizing it.
        touch(view, MotionEvent.ACTION_DOWN, 100, 70);
        touch(view, MotionEvent.ACTION_MOVE, 150, 120);
        touch(view, MotionEvent.ACTION_UP, 150, 120);

        // Done starts the editor with the cropped flag and finishes the album and detail screens
        // that led here.
        crop.findViewById(R.id.crop_done).performClick();
        Intent edit = AppFlow.started(crop);
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("From_ACropActivity_Cropped", false));
        assertTrue(albumAndDetail[0].isFinishing());
        assertTrue(albumAndDetail[1].isFinishing());
        // The view shows the image at half size: the frame (90,50)-(230,190) is (180,100)-(460,380).
        Bitmap cropped = croppedFile();
        // 140 view pixels at scale 0.5 are 280 image pixels in each direction.
        assertEquals(280, cropped.getWidth());
        assertEquals(280, cropped.getHeight());
        // The first pixel decodes to (90*2, 50*2) = (180,100), and the last to 180+279 = 459 and
        // 100+279 = 379. This proves the crop is neither shifted nor scaled.
        assertEquals(180, coordinates(cropped.getPixel(0, 0))[0]);
        assertEquals(100, coordinates(cropped.getPixel(0, 0))[1]);
        assertEquals(459, coordinates(cropped.getPixel(279, 279))[0]);
        assertEquals(379, coordinates(cropped.getPixel(279, 279))[1]);

        // The editor shows the cropped file: the same width and the same pixel at a sample point.
        EditActivity editor = AppFlow.open(edit);
        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.edit_image)).getDrawable()).getBitmap();
        assertEquals(280, shown.getWidth());
        assertEquals(cropped.getPixel(17, 23), shown.getPixel(17, 23));
    }

    @Test
    public void aFileThatIsNoImageFailsToLoad() throws IOException {
        media.addBytes("no image".getBytes());
        CropActivity crop = cropFromDetail(0, new Activity[2]);
        // A failed load adds no crop view, so this waits for the load-failed toast instead.
        AppFlow.await(() -> crop.getString(R.string.image_load_failed).equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the layout stays empty, the progress view is gone, and the screen
        // returns to the top screen and finishes.
        assertEquals(0, ((ViewGroup) crop.findViewById(R.id.crop_layout)).getChildCount());
        assertEquals(View.GONE, crop.findViewById(R.id.crop_progress).getVisibility());
        assertEquals(TopActivity.class.getName(), AppFlow.started(crop).getComponent().getClassName());
        assertTrue(crop.isFinishing());
    }
}
