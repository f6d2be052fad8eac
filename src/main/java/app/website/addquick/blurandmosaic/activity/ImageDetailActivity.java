/*
 * Shows the images in ImageData.images as swipeable pages. Each page is an ImageDetailFragment
 * built from the image's MediaStore uri, and images load through one ImageFetcher sized from the
 * screen. The edit and crop buttons first store the current page's uri in shared preferences and
 * then open EditActivity or CropActivity; the close button just finishes. On creation the screen
 * also records in preferences whether and where the album screen should reopen, which
 * ImageAlbumActivity reads on its next fresh start. The banner ad follows the same load,
 * open-count and teardown rules as on the album screen.
 */
package app.website.addquick.blurandmosaic.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import bitmap.ImageCache;
import bitmap.ImageFetcher;

import common.AppUtils;
import app.website.addquick.blurandmosaic.R;

import fragments.ImageDetailFragment;

import model.ImageData;

import androidx.preference.PreferenceManager;

public class ImageDetailActivity
extends FragmentActivity
implements View.OnClickListener {
    private AdView adView;
    /**
     * The album id, album name and image position are taken from the launching intent and saved by
     * savePreferences.
     */
    private int bucketId;
    private int adOpenCount = 0;
    private String bucketName;
    /**
     * From the intent, or -1 when the extra is missing. In savePreferences, 0 turns album
     * reopening off and any other value, -1 included, turns it on. A value of 1 also makes
     * openEditScreen finish the album screen, and the value is passed on to CropActivity.
     */
    private int fromActivity;
    /**
     * Exposed through getImageFetcher. Paused and flushed on pause, resumed on resume, and closed
     * and cleared on destroy.
     */
    private ImageFetcher imageFetcher;
    /**
     * Assigned only in openCropScreen, and cleared in this screen's onDestroy.
     */
    public static Activity instance = null;
    /**
     * Its page count is fixed in onCreate from the size of ImageData.images.
     */
    private ImagePagerAdapter pagerAdapter;
    private int position;
    private boolean adVisible = true;
    /**
     * Its current item selects the image used by saveSelectedImage.
     */
    private ViewPager viewPager;

    /**
     * Width in dp is truncated; for example, 720 px at density 2.0 gives 360 dp.
     */
    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = AppUtils.INSTANCE.getDisplayMetrics(this);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)(displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Publishes this screen in instance and starts CropActivity without finishing, so the detail
     * screen stays below the crop screen.
     */
    private void openCropScreen() {
        Intent intent = new Intent(this.getApplicationContext(), CropActivity.class);
        intent.putExtra("from_activity", this.fromActivity);
        instance = this;
        this.startActivity(intent);
    }

    /**
     * When opened from the album screen (fromActivity 1), finishes it through its static instance
     * first. A null instance throws, and the empty catch swallows it. EditActivity is then started
     * and this screen finishes.
     */
    private void openEditScreen() {
        Intent intent = new Intent(this.getApplicationContext(), EditActivity.class);
        if (this.fromActivity == 1) {
            try {
                ImageAlbumActivity.instance.finish();
            } catch (Exception exception) {
            }
        }
        this.startActivity(intent);
        this.finish();
    }

    /**
     * Same rules as the album screen: nothing is requested when AppUtils.isAdAllowed refuses an ad
     * at the current time, and the listener tears the banner down on close once adVisible is
     * false.
     */
    private void loadAd(final RelativeLayout adContainer, String adUnitId) {
        this.adVisible = AppUtils.isAdAllowed(this.getApplicationContext(), System.currentTimeMillis());
        if (!this.adVisible) {
            return;
        }
        this.adView.setAdUnitId(adUnitId);
        this.adView.setAdSize(this.getAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        this.adView.setAdListener(new AdListener(){

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                // adView is nulled here so that onDestroy skips it later.
                if (!ImageDetailActivity.this.adVisible) {
                    if (ImageDetailActivity.this.adView != null) {
                        ImageDetailActivity.this.adView.removeAllViews();
                        ImageDetailActivity.this.adView.destroy();
                        ImageDetailActivity.this.adView = null;
                    }
                    adContainer.removeAllViews();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                // The count is per instance. Once it reaches max_ad_open_count, the banner is
                // hidden on the next close whatever recordAdOpened returned.
                ++ImageDetailActivity.this.adOpenCount;
                ImageDetailActivity.this.adVisible = AppUtils.recordAdOpened(ImageDetailActivity.this.getApplicationContext(), System.currentTimeMillis());
                if (ImageDetailActivity.this.adOpenCount >= ImageDetailActivity.this.getResources().getInteger(R.integer.max_ad_open_count)) {
                    ImageDetailActivity.this.adVisible = false;
                }
            }
        });
        this.adView.loadAd(adRequest);
    }

    /**
     * Sets the ad area's height from AppUtils.getBannerHeight, converted from dp to pixels and
     * truncated; for example, 50 dp at density 2.0 gives 100 px. It then adds a new AdView and
     * loads it.
     */
    private void initAdView(RelativeLayout adLayout, RelativeLayout adLayoutContainer, String adUnitId) {
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        float adHeight = AppUtils.getBannerHeight(this.getApplicationContext());
        adHeight *= metrics.density;
        int adHeightPixels = (int)adHeight;
        ViewGroup.LayoutParams layoutParams = adLayout.getLayoutParams();
        layoutParams.height = adHeightPixels;
        adLayout.setLayoutParams(layoutParams);
        this.adView = new AdView(this);
        adLayoutContainer.addView(this.adView);
        this.loadAd(adLayoutContainer, adUnitId);
    }

    /**
     * When fromActivity is 0, writes only the reopen flag, as false. Otherwise it sets the flag to
     * true and saves the album id, name and position from the intent. A missing id or position is
     * saved as -1.
     */
    private void savePreferences() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
        if (this.fromActivity == 0) {
            editor.putBoolean(this.getString(R.string.pref_key_reopen_album), false);
        } else {
            editor.putBoolean(this.getString(R.string.pref_key_reopen_album), true);
            editor.putInt(this.getString(R.string.pref_key_bucket_id), this.bucketId);
            editor.putString(this.getString(R.string.pref_key_bucket_name), this.bucketName);
            editor.putInt(this.getString(R.string.pref_key_image_position), this.position);
        }
        editor.commit();
    }

    /**
     * Saves the MediaStore content uri of the image on the current page under the image uri key;
     * for example, id 42 gives the external images uri with 42 appended. Only the preference write
     * sits inside the try.
     */
    private void saveSelectedImage() {
        int pos = this.viewPager.getCurrentItem();
        // The pager index is used directly as an index into ImageData.images, the same mapping the
        // adapter uses in getItem.
        long selectedImageId = ImageData.images.get(pos).getId();
        String imageUriString = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectedImageId).toString();
        try {
            Resources resources = this.getResources();
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
            editor.putString(resources.getString(R.string.pref_key_image_uri), imageUriString);
            editor.commit();
        } catch (Exception e) {
        }
    }

    private void setupClickListeners() {
        this.findViewById(R.id.detail_edit_button).setOnClickListener(this);
        this.findViewById(R.id.detail_close_button).setOnClickListener(this);
        this.findViewById(R.id.detail_crop_button).setOnClickListener(this);
    }

    public ImageFetcher getImageFetcher() {
        return this.imageFetcher;
    }

    @Override
    @TargetApi(value=11)
    public void onClick(View view) {
        // Edit and crop both save the selected image before leaving, so the uri is stored before
        // the next screen starts.
        int viewId = view.getId();
        if (viewId == R.id.detail_edit_button) {
            this.saveSelectedImage();
            this.openEditScreen();
        } else if (viewId == R.id.detail_close_button) {
            this.finish();
        } else if (viewId == R.id.detail_crop_button) {
            this.saveSelectedImage();
            this.openCropScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_detail);
        RelativeLayout adLayout = this.findViewById(R.id.detail_ad_layout);
        RelativeLayout adLayoutContainer = this.findViewById(R.id.ad_container);
        String adUnitId = this.getString(R.string.detail_banner_ad_unit_id);
        this.initAdView(adLayout, adLayoutContainer, adUnitId);
        int screenHeight = AppUtils.INSTANCE.getScreenHeight(this);
        int screenWidth = AppUtils.INSTANCE.getScreenWidth(this);
        // The image target size depends on the shorter screen side. If it is above 480 and at most
        // 720 px, the size is two thirds of the longer side; otherwise it is half of it. For
        // example, 720x1280 gives 1280/3 = 426, times 2 = 852 (integer division first), and
        // 1080x1920 gives 960.
        int halfLongest = (screenHeight > screenWidth ? screenHeight : screenWidth) / 2;
        int imageSize = (screenHeight < screenWidth ? screenHeight : screenWidth) > 480 && (screenHeight < screenWidth ? screenHeight : screenWidth) <= 720 ? (screenHeight > screenWidth ? screenHeight : screenWidth) / 3 * 2 : halfLongest;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, "images");
        cacheParams.setMemCacheSizePercent(0.25f);
        this.imageFetcher = new ImageFetcher(this, imageSize);
        // The fetcher is given the fragment manager along with the cache parameters.
        this.imageFetcher.init(this.getSupportFragmentManager(), cacheParams);
        this.imageFetcher.setExitTasksEarly(false);
        // The size is read once here, so the adapter never sees later changes to ImageData.images.
        this.pagerAdapter = new ImagePagerAdapter(this.getSupportFragmentManager(), ImageData.images.size());
        this.viewPager = this.findViewById(R.id.detail_view_pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setPageMargin(0);
        // Keeps two pages on each side of the current one alive, so neighbours are ready before a
        // swipe.
        this.viewPager.setOffscreenPageLimit(2);
        Intent intent = this.getIntent();
        // -1 means the intent named no starting page, and the pager then stays on page 0.
        int currentItem = intent.getIntExtra("extra_image", -1);
        this.bucketId = intent.getIntExtra("bucket_id", -1);
        this.bucketName = intent.getStringExtra("bucket_name");
        this.position = intent.getIntExtra("position_image", -1);
        this.fromActivity = intent.getIntExtra("from_activity", -1);
        if (currentItem != -1) {
            this.viewPager.setCurrentItem(currentItem);
        }
        this.setupClickListeners();
        // Must run after the extras above are read, because it saves those fields.
        this.savePreferences();
    }

    @Override
    protected void onDestroy() {
        // The fetcher cache is closed and then cleared when the screen goes away.
        this.imageFetcher.closeCache();
        this.imageFetcher.clearCache();
        // adView may be null if onAdClosed already destroyed it.
        if (this.adView != null) {
            this.adView.destroy();
        }
        // Only this screen's own reference is cleared: a newer detail screen may already hold it.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Stops background loading and flushes the cache while the screen is not visible; onResume
        // lets work continue.
        this.imageFetcher.setPauseWork(true);
        this.imageFetcher.flushCache();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.imageFetcher.setPauseWork(false);
    }

    /**
     * FragmentStatePagerAdapter builds a fresh ImageDetailFragment for a position when it is
     * needed and keeps only saved state for pages that move out of range. With
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        private final int size;

        public ImagePagerAdapter(FragmentManager fm, int size) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.size = size;
        }

        @Override
        public int getCount() {
            return this.size;
        }

        @Override
        public Fragment getItem(int position) {
            // Page position maps to the same index in ImageData.images, and the image id is turned
            // into an external MediaStore content uri.
            String uriString = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ImageData.images.get(position).getId()).toString();
            return ImageDetailFragment.newInstance(uriString);
        }
    }

}
