/*
 * Adds a 300x200 image of red and blue stripes and opens the editor through the album, the detail
 * screen and its edit button. One test taps with mosaic and then with blur and checks that only
 * the pixels near the taps change. The other turns on the info screen's gray-scale switch, saves,
 * and checks the stored row and the gray JPEG. It then follows the save screen through a cancelled
 * result and an OK result.
 */
package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.website.addquick.blurandmosaic.activity.EditActivity;
import app.website.addquick.blurandmosaic.activity.ImageAlbumActivity;
import app.website.addquick.blurandmosaic.activity.ImageDetailActivity;
import app.website.addquick.blurandmosaic.activity.InfoActivity;
import app.website.addquick.blurandmosaic.activity.SaveActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;

/**
 * The editor, opened from the detail screen's edit button on a striped image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {
    private FakeMediaStore media;
    private Bitmap original;

    @Before
    public void setUp() {
        media = FakeMediaStore.install();
        // Stripes three pixels wide, red and blue.
        original = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 200; y++) {
                // x/3 even gives red and odd gives blue: x 0 to 2 are red, 3 to 5 blue, and x=150
                // red, since 150/3 = 50.
                original.setPixel(x, y, (x / 3) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        media.add(3, "Camera", original);
    }

    /**
     * Taps the first bucket and its first image, so it reaches the image added in setUp.
     */
    private static EditActivity openEditor() {
        ImageAlbumActivity album = AlbumFlowTest.openAlbum();
        AlbumFlowTest.tap((AdapterView<?>) album.findViewById(R.id.album_list), 0);
        AlbumFlowTest.tap((AdapterView<?>) album.findViewById(R.id.image_grid), 0);
        ImageDetailActivity detail = AppFlow.next(album);
        detail.findViewById(R.id.detail_edit_button).performClick();
        return AppFlow.next(detail);
    }

    /**
     * The tests fetch this bitmap once and read it after tapping, so their assertions see edits
     * only if the editor paints into this same bitmap.
     */
    private static Bitmap shown(EditActivity editor) {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.edit_image)).getDrawable()).getBitmap();
    }

    /** A finger tap on the image's pixel (x, y). */
    private static void tapImage(EditActivity editor, float x, float y) {
        ImageView view = editor.findViewById(R.id.edit_image);
        float[] point = {x, y};
        // The image matrix maps bitmap pixels into the view's content area. Adding the padding
        // gives the view coordinates at which the touch must be dispatched.
        view.getImageMatrix().mapPoints(point);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point and time make a tap rather than a drag.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, point[0] + view.getPaddingLeft(), point[1] + view.getPaddingTop(), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void mosaicAndBlurChangeOnlyWhereTheFingerPainted() {
        EditActivity editor = openEditor();
        Bitmap image = shown(editor);
        assertEquals(300, image.getWidth());

        // Mosaic (the default): the 10x10 block at (150,100) inside the stroke takes one colour.
        tapImage(editor, 155, 105);
        int block = image.getPixel(150, 100);
        for (int x = 150; x < 160; x++) {
            for (int y = 100; y < 110; y++) {
                assertEquals(block, image.getPixel(x, y));
            }
        }
        // The block at 150 to 159 spans red (150 to 152), blue (153 to 155), red (156 to 158) and
        // blue (159), so its single colour differs from the original red.
        assertNotEquals(original.getPixel(150, 100), block);

        // Blur: the stripes under the stroke soften to neighbours that differ little.
        editor.findViewById(R.id.edit_blur).performClick();
        tapImage(editor, 60, 100);
        for (int x = 55; x < 65; x++) {
            // In the original, red jumps by 255 every three pixels; after blur, neighbours from x
            // 55 to 65 differ by less than 64, and none stays pure red.
            assertTrue(Math.abs(Color.red(image.getPixel(x, 100)) - Color.red(image.getPixel(x + 1, 100))) < 64);
            assertNotEquals(Color.RED, image.getPixel(x, 100));
        }

        // Sample points away from both taps, at (155,105) and (60,100), must keep their original
        // colours.
        for (int[] far : new int[][]{{5, 5}, {299, 199}, {100, 150}, {200, 40}}) {
            assertEquals(original.getPixel(far[0], far[1]), image.getPixel(far[0], far[1]));
        }
    }

    @Test
    public void saveWritesAJpegInGrayWhenTheInfoSwitchIsOnThenFollowsTheSaveScreen() {
        TopActivity top = AppFlow.startApp();
        // The third row opens the info screen; the switch click turns gray-scale saving on before
        // the editor opens.
        top.findViewById(R.id.thirdRow).performClick();
        InfoActivity info = AppFlow.next(top);
        info.findViewById(R.id.save_gray_scale_switch).performClick();

        EditActivity editor = openEditor();
        editor.findViewById(R.id.edit_save).performClick();
        Intent save = AppFlow.started(editor);
        assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
        // The first save does not ask for a rating.
        assertFalse(save.getBooleanExtra("SEND_AKE_RATING", true));
        Uri saved = Uri.parse(save.getStringExtra("SEND_IMAGE_URI"));
        // Columns 5 and 6 of the inserted row must be "image/jpeg" and a path starting with
        // "Pictures".
        Object[] row = media.row(saved);
        assertEquals("image/jpeg", row[5]);
        assertTrue(((String) row[6]).startsWith("Pictures"));
        Bitmap jpeg = BitmapFactory.decodeFile(media.file(ContentUris.parseId(saved)).getPath());
        assertEquals(300, jpeg.getWidth());
        int pixel = jpeg.getPixel(1, 50);
        // At (1,50) the original is red; gray means red, green and blue within 8 of each other,
        // which leaves room for JPEG's lossy error.
        assertTrue(Math.abs(Color.red(pixel) - Color.blue(pixel)) < 8 && Math.abs(Color.red(pixel) - Color.green(pixel)) < 8);

        // The save screen closed without a result keeps the editor; it counted a launch, so the
        // next save asks for a rating; its confirm returns to the top screen.
        AppFlow.open(save);
        // A cancelled result from the save screen leaves the editor open and starts nothing.
        shadowOf(editor).receiveResult(save, Activity.RESULT_CANCELED, null);
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
        editor.findViewById(R.id.edit_save).performClick();
        save = AppFlow.started(editor);
        assertTrue(save.getBooleanExtra("SEND_AKE_RATING", false));
        // An OK result from the save screen sends the editor back to the top screen and finishes
        // it.
        shadowOf(editor).receiveResult(save, Activity.RESULT_OK, new Intent());
        assertEquals(TopActivity.class.getName(), AppFlow.started(editor).getComponent().getClassName());
        assertTrue(editor.isFinishing());
    }
}
