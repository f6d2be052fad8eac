/*
 * Start screen that sends each tap to the gallery flow, the camera or the info screen, and shows
 * one banner ad. A camera capture goes to a MediaStore row on Android 10 and later, or to a DCIM
 * file shared through FileProvider on older versions. onActivityResult turns the captured image
 * URI into a saved preference and opens CropActivity. imageUri and tempFile are written by
 * captureImage, read by onActivityResult and kept across recreation through the saved state. The
 * banner is built either at once in onCreate or only after MobileAds initialization, and the
 * content size is recorded once per instance on the first focus change or pause.
 */
package app.website.addquick.blurandmosaic.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.io.File;
import java.util.Objects;

import common.AppUtils;
import app.website.addquick.blurandmosaic.R;

import databinding.ListItemBinding;

import util.DensityUtils;
import util.ConsentManager;

import androidx.preference.PreferenceManager;

/**
 * Start screen with gallery, camera and info buttons and a banner ad.
 */
public final class TopActivity extends AppCompatActivity {

    private ListItemBinding binding;
    /**
     * Content URI the camera writes into; set before the camera starts, read when its result
     * arrives, and cleared when a capture does not complete.
     */
    private Uri imageUri = null;
    /**
     * Target file of the pre-Android 10 capture path only; it stays null when the MediaStore path
     * is used.
     */
    private File tempFile;
    /**
     * Height of the root layout, refreshed on each window focus change.
     */
    private int bottomHeight;
    /**
     * Starts true, is reset from AppUtils.isAdAllowed when the banner loads, and can turn false
     * when an ad is opened; onAdClosed removes the banner views only once it is false.
     */
    private boolean showAds = true;
    /**
     * Cleared by saveScreenSize, so the dimensions are stored at most once per activity instance.
     */
    private boolean needsScreenSize = true;
    private AdView adView;
    /**
     * Count of banner opens for this activity instance only, compared against the
     * max_ad_open_count resource.
     */
    private int adOpenCount;

    private void applyStatusBarColor() {
        Window window = getWindow();
        int color = ContextCompat.getColor(this, R.color.status_bar);
        window.setStatusBarColor(color);
    }
    /**
     * Creates the image row in DCIM on the primary external volume before the camera runs, so the
     * camera app writes straight into it. RELATIVE_PATH and VOLUME_EXTERNAL_PRIMARY need Android
     * 10, which is why captureImage calls this only above Pie. If insert returns null, imageUri
     * stays null and a RESULT_OK later ends in the load-error toast.
     */
    private void captureToMediaStore(String filename) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        imageUri = getContentResolver().insert(collection, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 10003);
    }

    /**
     * Works out the banner width in dp from the width of the ad row, using the full screen width
     * when the row has not been laid out yet. For example, 1080 px at density 2.75 gives 392.7,
     * which truncates to 392 dp for the adaptive size.
     */
    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = AppUtils.INSTANCE.getDisplayMetrics(this);
        float density = displayMetrics.density;
        float adWidthPixels = this.binding.sixthRow.getWidth();
        if (adWidthPixels == 0.0f) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * The gallery flow has three tap targets (firstRow, thirdIcon, firstLabel), the camera two
     * (secondRow, secondLabel) and the info screen two (thirdRow, fourthLabel).
     */
    private final void setupClickListeners() {
        binding.firstRow.setOnClickListener(v -> { onGalleryButtonClick(TopActivity.this, v); });
        binding.thirdIcon.setOnClickListener(v -> { onGalleryIconClick(TopActivity.this, v); });
        binding.firstLabel.setOnClickListener(v -> { onGalleryTextClick(TopActivity.this, v); });
        binding.secondRow.setOnClickListener(v -> { onCameraButtonClick(TopActivity.this, v); });
        binding.secondLabel.setOnClickListener(v -> { onCameraIconClick(TopActivity.this, v); });
        binding.thirdRow.setOnClickListener(v -> { onInfoButtonClick(TopActivity.this, v); });
        binding.fourthLabel.setOnClickListener(v -> { onInfoIconClick(TopActivity.this, v); });
    }
    /**
     * Each of these handlers ignores the tapped view and only forwards to the matching instance
     * method.
     */
    private static final void onGalleryButtonClick(TopActivity topActivity, View view) {
        topActivity.handleSelection();
    }
    private static final void onGalleryIconClick(TopActivity topActivity, View view) {
        topActivity.handleSelection();
    }
    private static final void onGalleryTextClick(TopActivity topActivity, View view) {
        topActivity.handleSelection();
    }
    private static final void onCameraButtonClick(TopActivity topActivity, View view) {
        topActivity.captureImage();
    }
    private static final void onCameraIconClick(TopActivity topActivity, View view) {
        topActivity.captureImage();
    }
    private static final void onInfoButtonClick(TopActivity topActivity, View view) {
        topActivity.openInfoActivity();
    }
    private static final void onInfoIconClick(TopActivity topActivity, View view) {
        topActivity.openInfoActivity();
    }

    /**
     * The file name is the current epoch milliseconds plus .jpg, so two captures in the same
     * millisecond would get the same name. The FileProvider branch needs the authority
     * packageName.provider to be declared for the app, and it uses request 10002, not 10003, so
     * the result handler knows which URI source to trust.
     */
    private final void captureImage() {
        String timeStamp = System.currentTimeMillis() + ".jpg";
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            captureToMediaStore(timeStamp);
        } else {
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            tempFile = new File(directory, timeStamp);
            String authority = getApplicationContext().getPackageName() + ".provider";
            imageUri = FileProvider.getUriForFile(TopActivity.this, authority, tempFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 10002);
        }
    }

    /**
     * Finishing right after the launch keeps this screen off the back stack. type is the gallery
     * type, 1 to 3, or -1 when a camera image has already been saved to preferences.
     */
    private final void openCropActivity(int type) {
        Intent intent = new Intent(getApplication(), CropActivity.class);
        intent.putExtra("SELECT_GALLERY_TYPE", type);
        intent.putExtra("DirectToCropFromTop", true);
        startActivity(intent);
        finish();
    }

    /**
     * Like openCropActivity, this finishes the start screen once the album is launched.
     */
    private final void openImageAlbum() {
        Intent intent = new Intent(getApplication(), ImageAlbumActivity.class);
        intent.putExtra("app.website.addquick.blurandmosaic.activity.DATA", false);
        startActivity(intent);
        finish();
    }

    /**
     * The allowance is checked before the unit id and size are set, so when ads are not allowed
     * the AdView stays empty in its container and no request is made.
     */
    private final void loadBannerAd(RelativeLayout adsContainer, String adUnitId) {
        showAds = AppUtils.isAdAllowed(this.getApplicationContext(), System.currentTimeMillis());
        if (!showAds)
            return;
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(getAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            // The banner is torn down only after onAdOpened has turned showAds off; a normal close
            // leaves it in place.
            public void onAdClosed() {
                if (!TopActivity.this.showAds) {
                    TopActivity.this.adView.removeAllViews();
                    adsContainer.removeAllViews();
                }
            }

            public void onAdFailedToLoad(LoadAdError i) {
            }

            // Logs the mediation adapter class name, which is null when the ad carries no response
            // info.
            public void onAdLoaded() {
                String adapterClassName = null;
                ResponseInfo responseInfo = TopActivity.this.adView.getResponseInfo();
                if (responseInfo != null)
                    adapterClassName = responseInfo.getMediationAdapterClassName();
                Log.e("test", "Banner adapter class name " + adapterClassName);
                super.onAdLoaded();
            }

            // The count is incremented before the limit check, so with a limit of 3 the third open
            // turns ads off.
            public void onAdOpened() {
                TopActivity.this.setAdOpenCount(TopActivity.this.getAdOpenCount() + 1);
                TopActivity.this.showAds = AppUtils.recordAdOpened(TopActivity.this.getApplicationContext(), System.currentTimeMillis());
                // This check runs after recordAdOpened, so reaching max_ad_open_count disables
                // ads whatever the allowance returned.
                if (TopActivity.this.getAdOpenCount() >= TopActivity.this.getResources().getInteger(R.integer.max_ad_open_count))
                    TopActivity.this.showAds = false;
            }
        });
        AdView adView5 = adView;
        adView5.loadAd(adRequest);
    }

    /**
     * The reserved space gets its height in pixels from the dp value given by AppUtils. The AdView
     * must be created and attached here before loadBannerAd, which uses the adView field directly.
     */
    private final void setupBannerAd(RelativeLayout adContainer, RelativeLayout adsContainer, String adUnitId) {
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        params.height = (int) DensityUtils.toPixels(AppUtils.getAdSpaceHeight(getApplicationContext()));
        adView = new AdView(this);
        adsContainer.addView(adView);
        loadBannerAd(adsContainer, adUnitId);
    }

    /**
     * Uses the size of content_layout, which reads 0 before the first layout pass; in that case
     * AppUtils stores its default. The flag is cleared in both cases, so a default saved early is
     * not replaced by real dimensions later.
     */
    private final void saveScreenSize() {
        RelativeLayout contentContainer = findViewById(R.id.content_layout);
        int actualWidth = contentContainer.getWidth();
        int actualHeight = contentContainer.getHeight();
        if (actualHeight > 0 && actualWidth > 0) {
            AppUtils.INSTANCE.saveScreenDimensions(getApplicationContext(), actualWidth, actualHeight);
        } else
            AppUtils.INSTANCE.saveScreenSizeDefault(TopActivity.this);
        needsScreenSize = false;
    }

    /**
     * On this path the banner is built only inside the initialization callback, so adView stays
     * null until it fires.
     */
    private final void initializeMobileAds() {
        MobileAds.initialize(TopActivity.this, initializationStatus ->
                onMobileAdsInitialized(TopActivity.this, initializationStatus));
    }
    /**
     * Builds the same banner as the direct path in onCreate, then passes the stored consent flag
     * to ConsentManager. A failed preference read falls back to false.
     */
    private static final void onMobileAdsInitialized(TopActivity activity, InitializationStatus initializationStatus) {
        RelativeLayout topAdsSpace = activity.binding.fifthRow;
        RelativeLayout adViewContainer = activity.binding.sixthRow;
        String adUnitId = activity.getString(R.string.admob_top_banner);
        activity.setupBannerAd(topAdsSpace, adViewContainer, adUnitId);
        boolean isPrivacyOptionsRequired = false;
        try {
            isPrivacyOptionsRequired = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean(activity.getString(R.string.pref_key_consent), false);
        } catch (Exception ignored) {
        }
        ConsentManager.INSTANCE.setPrivacyOptionsRequired(isPrivacyOptionsRequired);
    }

    /**
     * commit writes synchronously, so the URI is stored before openCropActivity starts the crop
     * screen. A failure is swallowed, and the crop screen still opens.
     */
    private final void saveImageUri(Uri result) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString(getResources().getString(R.string.pref_key_image_uri), result.toString());
            editor.commit();
        }
        catch(Exception e){

        }
    }

    /**
     * Type 0 opens the album, types 1 to 3 go straight to cropping with that type, and any other
     * value makes the tap do nothing.
     */
    private final void handleSelection() {
        int selectedType = AppUtils.INSTANCE.getGalleryType(this);
        switch (selectedType) {
            case 0:
                openImageAlbum();
                break;
            case 1:
            case 2:
            case 3:
                openCropActivity(selectedType);
                break;
            default:
                break;
        }
    }

    /**
     * Launched for result 10004; onActivityResult closes this screen too when the info screen does
     * not return RESULT_OK.
     */
    private final void openInfoActivity() {
        Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
        startActivityForResult(intent, 10004);
    }

    public final int getAdOpenCount() {
        return adOpenCount;
    }

    // Request codes: 10002 camera via FileProvider, 10003 camera via MediaStore, 10004 info screen.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri result = null;
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10002:
            case 10003: {
                // Any result other than RESULT_OK, including a cancelled camera, clears imageUri
                // so a later result cannot pick up this capture's URI.
                if (resultCode != RESULT_OK) {
                    // Capture not completed: drop the MediaStore entry created beforehand
                    if (requestCode == 10003) {
                        if (imageUri != null) {
                            getContentResolver().delete(imageUri, null, null);
                        }
                    }
                    imageUri = null;
                    break;
                }
                // Starts as an empty URI; the checks below treat an empty string the same as null.
                result = Uri.parse("");
                // The file URI is preferred for the FileProvider capture; imageUri is the fallback
                // when tempFile is null or yields an empty string.
                if (requestCode == 10002) {
                    try {
                        // tempFile is set only by the FileProvider branch of captureImage, and
                        // onCreate restores it on recreation. If it is null, fromFile throws and
                        // imageUri is used instead.
                        result = Uri.fromFile(tempFile);
                    } catch (Exception e) {
                        result = imageUri;
                    }
                    if (result == null || Objects.equals(result.toString(), "") || result.toString().length() == 0)
                        result = imageUri;
                } else if (requestCode == 10003) {
                    result = imageUri;
                }
                // With no usable URI the user only sees a toast and stays on this screen.
                if (result == null || Objects.equals(result.toString(), "") || result.toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.image_load_error), Toast.LENGTH_SHORT).show();
                } else {
                    saveImageUri(result);
                    // -1 tells CropActivity that the image comes from the camera and its URI is in
                    // preferences.
                    openCropActivity(-1);
                }
            }
            break;
            case 10004: {
                // Backing out of the info screen gives RESULT_CANCELED, which closes the start
                // screen as well.
                if (resultCode != RESULT_OK)
                    finish();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A camera result may reach a recreated screen: the capture's URI and file come back.
        if (savedInstanceState != null) {
            // Restores the capture target, so a camera result delivered after the activity was
            // recreated still finds its URI and file.
            imageUri = savedInstanceState.getParcelable("image_uri");
            tempFile = (File) savedInstanceState.getSerializable("temp_file");
        }
        binding = ListItemBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        applyStatusBarColor();
        // The extra picks which banner path runs; a failed read falls back to building the banner
        // at once.
        boolean requestByPrepare = false;
        try {
            requestByPrepare = getIntent().getBooleanExtra("request_by_prepare", false);
        } catch (Exception ignored) {
        }
        if (requestByPrepare) {
            initializeMobileAds();
        } else {
            RelativeLayout topAdsSpace = binding.fifthRow;
            RelativeLayout adViewContainer = binding.sixthRow;
            String adUnitId = getString(R.string.admob_top_banner);
            setupBannerAd(topAdsSpace, adViewContainer, adUnitId);
        }
        setupClickListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves both capture fields for the restore in onCreate.
        outState.putParcelable("image_uri", imageUri);
        outState.putSerializable("temp_file", tempFile);
    }

    @Override
    protected void onDestroy() {
        // adView can still be null here when the activity is destroyed before the MobileAds
        // initialization callback runs.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Saves the size here if no focus change has done it yet.
        if(needsScreenSize)
            saveScreenSize();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Read on every focus change, gain or loss; the screen size itself is saved only the first
        // time.
        bottomHeight = binding.rootLayout.getHeight();
        if(needsScreenSize)
            saveScreenSize();
    }

    public final void setAdOpenCount(int count) {
        adOpenCount = count;
    }

}
