/*
 * Drives the album, grid and detail screens end to end over a fake media store that holds two
 * Camera images and one Screens image. Tests move through the app with real clicks and key events.
 * They read results from views, adapters, default shared preferences, started intents and the
 * cache directory. Helpers open the album from the top screen, tap adapter rows and wait for a
 * detail page to load. Several tests rely on ImageData.images holding the images of whichever grid
 * was shown last.
 */
package app.website.addquick.blurandmosaic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import app.website.addquick.blurandmosaic.activity.CropActivity;
import app.website.addquick.blurandmosaic.activity.EditActivity;
import app.website.addquick.blurandmosaic.activity.ImageAlbumActivity;
import app.website.addquick.blurandmosaic.activity.ImageDetailActivity;
import app.website.addquick.blurandmosaic.activity.TopActivity;
import bitmap.ImageCache;
import bitmap.RecyclingBitmapDrawable;
import model.ImageData;

/**
 * The album, grid and detail screens, from the top screen's gallery option (gallery type 0).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumFlowTest {
    private FakeMediaStore media;
    private Uri camera1;
    private Uri camera2;

    @Before
    public void setUp() {
        // Each test gets a fresh fake store: bucket 11 gets two images and bucket 22 one, with
        // colors that let the tests tell the loaded bitmaps apart.
        media = FakeMediaStore.install();
        camera1 = media.add(11, "Camera", image(1000, 800, Color.RED));
        camera2 = media.add(11, "Camera", image(1000, 800, Color.BLUE));
        media.add(22, "Screens", image(300, 600, Color.GREEN));
    }

    static Bitmap image(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void tap(AdapterView<?> list, int position) {
        // Builds the row view from the adapter and passes it with the row's id, as a real tap
        // would, then calls AppFlow.idle before returning.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        AppFlow.idle();
    }

    private static String title(ImageAlbumActivity album) {
        return ((TextView) album.findViewById(R.id.album_title_text)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static ImageAlbumActivity openAlbum() {
        TopActivity top = AppFlow.startApp();
        top.findViewById(R.id.firstRow).performClick();
        return AppFlow.next(top);
    }

    /** The detail page now shown, once its image has loaded. */
    private static ImageView shownPage(ImageDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        // The expected tag is the content URI of the current item. A page counts as shown only
        // when a child carries that tag and has a drawable.
        String uri = ImageData.images.isEmpty() ? null : Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                String.valueOf(ImageData.images.get(pager.getCurrentItem()).getId())).toString();
        // A one-slot array is used because the lambda passed to await cannot assign a local
        // variable.
        ImageView[] page = new ImageView[1];
        AppFlow.await(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                ImageView view = (ImageView) pager.getChildAt(i);
                if (uri.equals(view.getTag()) && view.getDrawable() != null) {
                    page[0] = view;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    @Test
    public void bucketListOpensGridAndBackReturnsToListThenTop() {
        ImageAlbumActivity album = openAlbum();
        AdapterView<?> list = album.findViewById(R.id.album_list);
        // Two buckets from three images, because the two Camera rows collapse into one entry.
        assertEquals(2, list.getAdapter().getCount());
        // Screens, added after both Camera images, is expected at row 0.
        assertEquals("Screens", list.getAdapter().getItem(0));

        tap(list, 1);
        assertEquals("Camera", title(album));
        assertEquals(2, ((AdapterView<?>) album.findViewById(R.id.image_grid)).getAdapter().getCount());
        // The on-screen back button and the back key below both return from a grid to the list.
        album.findViewById(R.id.album_back_button).performClick();
        AppFlow.idle();
        assertEquals(album.getString(R.string.album_list_title), title(album));

        tap((AdapterView<?>) album.findViewById(R.id.album_list), 0);
        assertEquals("Screens", title(album));
        album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppFlow.idle();
        assertTrue(album.findViewById(R.id.album_list).isShown());

        // Back on the list leaves the album: it starts TopActivity and finishes itself.
        album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(TopActivity.class.getName(), AppFlow.started(album).getComponent().getClassName());
        assertTrue(album.isFinishing());
    }

    @Test
    public void anOlderAlbumDestroyedLateLeavesTheNewerOneOpen() {
        TopActivity top = AppFlow.startApp();
        top.findViewById(R.id.firstRow).performClick();
        // A second album is built from the intent the top screen started, so the test controls
        // when it is destroyed.
        ActivityController<ImageAlbumActivity> older = Robolectric.buildActivity(ImageAlbumActivity.class, AppFlow.started(top)).setup();
        older.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top = AppFlow.next(older.get());
        top.findViewById(R.id.firstRow).performClick();
        ImageAlbumActivity newer = AppFlow.next(top);
        // Destroying the older album after the newer one exists must neither finish the newer one
        // nor move ImageAlbumActivity.instance away from it.
        older.pause().stop().destroy();
        assertFalse(newer.isFinishing());
        assertTrue(ImageAlbumActivity.instance == newer);
    }

    @Test
    public void gridImageOpensDetailPagerWhoseButtonsCropEditAndClose() {
        ImageAlbumActivity album = openAlbum();
        tap((AdapterView<?>) album.findViewById(R.id.album_list), 1);
        tap((AdapterView<?>) album.findViewById(R.id.image_grid), 1);
        // Built through a controller rather than AppFlow.next so the test can later pause, stop
        // and destroy it.
        ActivityController<ImageDetailActivity> controller = Robolectric.buildActivity(ImageDetailActivity.class, AppFlow.started(album)).setup();
        ImageDetailActivity detail = controller.get();
        ViewPager pager = detail.findViewById(R.id.detail_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Grid row 1 of Camera is camera1, which is red, and row 0 is camera2, which is blue, as
        // the pixel checks below confirm.
        assertEquals(1, pager.getCurrentItem());

        // Sampled by powers of two while both sides stay at least the requested 235 px
        // (half the 470 px screen): 1000x800 becomes 500x400.
        Drawable shown = shownPage(detail).getDrawable();
        assertTrue(shown instanceof RecyclingBitmapDrawable);
        assertEquals(500, ((RecyclingBitmapDrawable) shown).getBitmap().getWidth());
        assertEquals(Color.RED, ((RecyclingBitmapDrawable) shown).getBitmap().getPixel(10, 10));
        pager.setCurrentItem(0);
        assertEquals(Color.BLUE, ((RecyclingBitmapDrawable) shownPage(detail).getDrawable()).getBitmap().getPixel(10, 10));

        // After paging to item 0, the crop button saves camera2's URI, so the saved image follows
        // the current page, not the tapped one.
        detail.findViewById(R.id.detail_crop_button).performClick();
        assertEquals(camera2.toString(), prefs().getString(detail.getString(R.string.pref_key_image_uri), null));
        CropActivity crop = AppFlow.next(detail);
        android.view.ViewGroup cropLayout = crop.findViewById(R.id.crop_layout);
        // Waits until the crop layout has exactly one child.
        AppFlow.await(() -> cropLayout.getChildCount() == 1);
        detail.findViewById(R.id.detail_close_button).performClick();
        assertTrue(detail.isFinishing());
        // Pausing flushed the disk cache of the loaded pages; destroying clears it.
        File diskCache = new File(detail.getCacheDir(), "images");
        controller.pause().stop();
        assertTrue(diskCache.list().length > 1);
        controller.destroy();
        // The cache counts as cleared whether the directory is gone or empty.
        assertEquals(0, diskCache.exists() ? diskCache.list().length : 0);

        // The album's grid is tapped again, and row 1 opens a new detail screen on camera1.
        tap((AdapterView<?>) album.findViewById(R.id.image_grid), 1);
        detail = AppFlow.next(album);
        detail.findViewById(R.id.detail_edit_button).performClick();
        assertEquals(camera1.toString(), prefs().getString(detail.getString(R.string.pref_key_image_uri), null));
        assertEquals(EditActivity.class.getName(), AppFlow.started(detail).getComponent().getClassName());
        // Edit finishes both the detail screen and the album beneath it.
        assertTrue(album.isFinishing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void albumReopensAtTheLastDetailsBucketUntilReturnedToTheList() {
        ImageAlbumActivity album = openAlbum();
        tap((AdapterView<?>) album.findViewById(R.id.album_list), 1);
        // Opening a detail from row 1 of the Camera grid is what makes the album reopen at that
        // bucket and position.
        tap((AdapterView<?>) album.findViewById(R.id.image_grid), 1);
        AppFlow.next(album);

        ImageAlbumActivity again = openAlbum();
        assertEquals("Camera", title(again));
        assertEquals(2, ((AdapterView<?>) again.findViewById(R.id.image_grid)).getAdapter().getCount());
        // The grid fragment's position_image argument carries the row that opened the detail.
        assertEquals(1, again.getSupportFragmentManager().findFragmentById(R.id.album_fragment_container)
                .requireArguments().getInt("position_image"));

        again.findViewById(R.id.album_back_button).performClick();
        AppFlow.idle();
        // The default is true, so false here means the back button stored false rather than
        // removing the key.
        assertFalse(prefs().getBoolean(again.getString(R.string.pref_key_reopen_album), true));
        assertEquals(again.getString(R.string.album_list_title), title(openAlbum()));
    }

    @Test
    public void dataExtraShowsAllImages() {
        // The DATA extra set to true shows every image regardless of bucket, under the gallery
        // title.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageAlbumActivity.class)
                .putExtra("app.website.addquick.blurandmosaic.activity.DATA", true);
        ImageAlbumActivity album = AppFlow.open(intent);
        assertEquals(album.getString(R.string.gallery_album_name), title(album));
        assertEquals(3, ((AdapterView<?>) album.findViewById(R.id.image_grid)).getAdapter().getCount());
    }

    @Test
    public void bitmapIsRecycledOnlyWhenNeitherShownNorCached() {
        Bitmap bitmap = image(8, 8, Color.RED);
        RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bitmap);
        ImageCache cache = new ImageCache(new ImageCache.ImageCacheParams(RuntimeEnvironment.getApplication(), "test"));
        RecyclingImageView view = new RecyclingImageView(RuntimeEnvironment.getApplication());
        cache.addBitmapToCache("key", drawable);
        view.setImageDrawable(drawable);
        view.setImageDrawable(null);
        assertFalse("still cached", bitmap.isRecycled());
        view.setImageDrawable(drawable);
        cache.clearCache();
        assertFalse("still shown", bitmap.isRecycled());
        view.setImageDrawable(null);
        assertTrue(bitmap.isRecycled());
    }
}
