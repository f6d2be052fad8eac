package app.website.addquick.blurandmosaic.activity;

import android.content.ContentValues;
import android.content.Context;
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

    public static final Companion COMPANION = new Companion();

    private ListItemBinding binding;
    private Uri imageUri = null;
    private File tempFile;
    private int bottomHeight;
    private boolean showAds = true;
    private boolean needsScreenSize = true;
    private AdView adView;
    private int adOpenCount;

    private void applyStatusBarColor() {
        Window window = getWindow();
        int color = ContextCompat.getColor(this, R.color.status_bar);
        window.setStatusBarColor(color);
    }
    private void captureToMediaStore(String filename) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        // insert can return null. imageUri then stays null, and a successful capture ends in the
        // image load error toast.
        imageUri = getContentResolver().insert(collection, values);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 10003);
    }

    /**
     * Returns an adaptive banner size for a width in dp. Before layout the container width is 0,
     * so the screen width is used instead. For example, 1080 px at density 2.75 gives 392 dp, with
     * the fraction truncated.
     */
    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = AppUtils.INSTANCE.getDisplayMetrics(this);
        float density = displayMetrics.density;
        ListItemBinding listItemBinding = this.binding;
        float adWidthPixels = listItemBinding.sixthRow.getWidth();
        if (adWidthPixels == 0.0f) {
            adWidthPixels = displayMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        AdSize currentOrientationAnchoredAdaptiveBannerAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
        return currentOrientationAnchoredAdaptiveBannerAdSize;
    }

    /**
     * Each option's button, icon and text run the same action.
     */
    private final void setupClickListeners() {
        ListItemBinding listItemBinding = this.binding;
        listItemBinding.firstRow.setOnClickListener(v -> { onFirstOptionClick(TopActivity.this, v); });

        ListItemBinding listItemBinding3 = this.binding;
        listItemBinding3.thirdIcon.setOnClickListener(v -> { onSecondOptionClick(TopActivity.this, v); });

        ListItemBinding listItemBinding4 = this.binding;
        listItemBinding4.firstLabel.setOnClickListener(v -> { onThirdOptionClick(TopActivity.this, v); });

        ListItemBinding listItemBinding5 = this.binding;
        listItemBinding5.secondRow.setOnClickListener(v -> { onCaptureClick(TopActivity.this, v); });

        ListItemBinding listItemBinding6 = this.binding;
        listItemBinding6.secondLabel.setOnClickListener(v -> { onCaptureAltClick(TopActivity.this, v); });

        ListItemBinding listItemBinding7 = this.binding;
        listItemBinding7.thirdRow.setOnClickListener(v -> { onInfoClick(TopActivity.this, v); });

        ListItemBinding listItemBinding8 = this.binding;
        listItemBinding8.fourthLabel.setOnClickListener(v -> { onInfoAltClick(TopActivity.this, v); });
    }
    private static final void onFirstOptionClick(TopActivity topActivity, View view) {
        topActivity.handleSelection();
    }
    private static final void onSecondOptionClick(TopActivity topActivity, View view) {
        topActivity.handleSelection();
    }
    private static final void onThirdOptionClick(TopActivity topActivity, View view) {
        topActivity.handleSelection();
    }
    private static final void onCaptureClick(TopActivity topActivity, View view) {
        topActivity.captureImage();
    }
    private static final void onCaptureAltClick(TopActivity topActivity, View view) {
        topActivity.captureImage();
    }
    private static final void onInfoClick(TopActivity topActivity, View view) {
        topActivity.openInfoActivity();
    }
    private static final void onInfoAltClick(TopActivity topActivity, View view) {
        topActivity.openInfoActivity();
    }

    private final void captureImage() {
        // The name is the current time in milliseconds plus ".jpg", so two captures within the
        // same millisecond get the same name.
        String timeStamp = System.currentTimeMillis() + ".jpg";
        // From API 29 the photo goes through MediaStore with RELATIVE_PATH, which exists only from
        // API 29. Older versions write a file in public DCIM and hand the camera a FileProvider
        // URI for it.
        if (Build.VERSION.SDK_INT > 28) {
            captureToMediaStore(timeStamp);
        } else {
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            tempFile = new File(directory, timeStamp);
            // This authority must match the FileProvider declared for this package, or
            // getUriForFile throws.
            String authority = getApplicationContext().getPackageName() + ".provider";
            File file = tempFile;
            imageUri = FileProvider.getUriForFile(TopActivity.this, authority, file);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(intent, 10002);
        }
    }

    private final void openCropActivity(int type) {
        Intent intent = new Intent(getApplication(), CropActivity.class);
        intent.putExtra("SELECT_GALLERY_TYPE", type);
        intent.putExtra("DirectToCropFromTop", true);
        startActivity(intent);
        finish();
    }

    private final void openImageAlbum() {
        Intent intent = new Intent(getApplication(), ImageAlbumActivity.class);
        // Passes false for the DATA extra when the album is opened from this screen.
        intent.putExtra("app.website.addquick.blurandmosaic.activity.DATA", false);
        startActivity(intent);
        finish();
    }

    private final void loadBannerAd(RelativeLayout adsContainer, String adUnitId) {
        Context localContext = this.getApplicationContext();
        long runs = System.currentTimeMillis();
        // When ads are not allowed, no unit or size is set. The empty AdView added by
        // setupBannerAd stays in the container.
        showAds = AppUtils.isAdAllowed(localContext, runs);
        if (!showAds)
            return;
        AdView adView1 = adView;
        adView1.setAdUnitId(adUnitId);
        AdView adView3 = adView;
        adView3.setAdSize(getAdSize());
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView4 = adView;
        adView4.setAdListener(new AdListener() {
            public void onAdClosed() {
                // showAds is turned off only in onAdOpened, so the banner is removed on the close
                // that follows an open which hit the limit or lost the allowance.
                if (!TopActivity.this.showAds) {
                    AdView adView = TopActivity.this.adView;
                    ((ViewGroup) adView).removeAllViews();
                    RelativeLayout relativeLayout = adsContainer;
                    relativeLayout.removeAllViews();
                }
            }

            public void onAdFailedToLoad(LoadAdError i) {
            }

            public void onAdLoaded() {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Banner adapter class name ");
                AdView adView = TopActivity.this.adView;
                String str = null;
                ResponseInfo responseInfo = adView.getResponseInfo();
                if (responseInfo != null)
                    str = responseInfo.getMediationAdapterClassName();
                stringBuilder.append(str);
                stringBuilder.append("");
                Log.e("test", stringBuilder.toString());
                super.onAdLoaded();
            }

            public void onAdOpened() {
                TopActivity topActivity = TopActivity.this;
                topActivity.setAdOpenCount(topActivity.getAdOpenCount() + 1);
                TopActivity localActivity = TopActivity.this;
                Context localContext = localActivity.getApplicationContext();
                long runs = System.currentTimeMillis();
                localActivity.showAds = AppUtils.recordAdOpened(localContext, runs);
                // This check runs after updateAdAllowance, so reaching max_ad_open_count disables
                // ads whatever the allowance returned.
                if (TopActivity.this.getAdOpenCount() >= TopActivity.this.getResources().getInteger(R.integer.max_ad_open_count))
                    TopActivity.this.showAds = false;
            }
        });
        AdView adView5 = adView;
        adView5.loadAd(adRequest);
    }

    private final void setupBannerAd(RelativeLayout adContainer, RelativeLayout adsContainer, String adUnitId) {
        ViewGroup.LayoutParams params = adContainer.getLayoutParams();
        Context localContext = getApplicationContext();
        // Sets the reserved space height in pixels from AppUtils.getAdSpaceHeight. The existing
        // LayoutParams object is changed in place.
        params.height = (int) DensityUtils.toPixels(AppUtils.getAdSpaceHeight(localContext));
        adView = new AdView(this);
        adsContainer.addView(adView);
        loadBannerAd(adsContainer, adUnitId);
    }

    private final void saveScreenSize() {
        RelativeLayout contentContainer = (RelativeLayout) findViewById(R.id.content_layout);
        int actualWidth = contentContainer.getWidth();
        int actualHeight = contentContainer.getHeight();
        // Before the first layout both sizes are 0, so default dimensions are stored instead.
        // needsScreenSize is cleared either way, so whichever of onWindowFocusChanged or onPause
        // runs first decides the stored size.
        if (actualHeight > 0 && actualWidth > 0) {
            AppUtils appUtils = AppUtils.INSTANCE;
            Context applicationContext = getApplicationContext();
            appUtils.saveScreenDimensions(applicationContext, actualWidth, actualHeight);
        } else
            AppUtils.INSTANCE.saveScreenSizeDefault(TopActivity.this);
        needsScreenSize = false;
    }

    private final void initializeMobileAds() {
        MobileAds.initialize(TopActivity.this, initializationStatus ->
                onMobileAdsInitialized(TopActivity.this, initializationStatus));
    }
    private static final void onMobileAdsInitialized(TopActivity activity, InitializationStatus initializationStatus) {
        ListItemBinding listItemBinding2 = activity.binding;
        RelativeLayout topAdsSpace = listItemBinding2.fifthRow;
        ListItemBinding listItemBinding3 = activity.binding;
        RelativeLayout adViewContainer = listItemBinding3.sixthRow;
        String string = activity.getString(R.string.admob_top_banner);
        activity.setupBannerAd(topAdsSpace, adViewContainer, string);
        // The consent flag stays false when the preference is missing or reading it throws.
        boolean isPrivacyOptionsRequired = false;
        try {
            isPrivacyOptionsRequired = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean(activity.getString(R.string.pref_key_consent), false);
        } catch (Exception ignored) {
        }
        ConsentManager.INSTANCE.setPrivacyOptionsRequired(isPrivacyOptionsRequired);
    }

    /**
     * commit() writes synchronously, so the URI is stored before CropActivity starts. Any failure
     * is swallowed, and the caller still opens the crop screen.
     */
    private final void saveImageUri(Uri result) {
        try {
            SharedPreferences runs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = runs.edit();
            editor.putString(getResources().getString(R.string.pref_key_image_uri), result.toString());
            editor.commit();
        }
        catch(Exception e){

        }
    }

    /**
     * 0 opens the album, and 1 to 3 open the crop screen with that type. Both paths finish this
     * activity. Any other value makes the click do nothing.
     */
    private final void handleSelection() {
        int selectedType = AppUtils.INSTANCE.getGalleryType(this);
        switch (selectedType) {
            case 0:
                openImageAlbum();
                break;
            case 1:
                selectedType = 1;
                openCropActivity(selectedType);
                break;
            case 2:
                selectedType = 2;
                openCropActivity(selectedType);
                break;
            case 3:
                selectedType = 3;
                openCropActivity(selectedType);
                break;
            default:
                break;
        }
    }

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
                // -1 is RESULT_OK. Any other result, including a cancelled camera, clears imageUri
                // so a later result cannot pick up this capture's URI.
                if (resultCode != -1) {
                    // Capture not completed: drop the MediaStore entry created beforehand
                    if (requestCode == 10003) {
                        if (imageUri != null) {
                            getContentResolver().delete(imageUri, null, null);
                        }
                    }
                    imageUri = null;
                    break;
                }
                // Starts as an empty URI so that, if no branch resolves one, the emptiness check
                // below shows the load error instead of opening the crop screen.
                result = Uri.parse("");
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
                if (result == null || Objects.equals(result.toString(), "") || result.toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.image_load_error), Toast.LENGTH_SHORT).show();
                } else {
                    saveImageUri(result);
                    // Type -1 is used only for camera results, while handleSelection passes 1 to
                    // 3. The image URI reaches CropActivity through preferences (saveImageUri),
                    // not through this intent.
                    openCropActivity(-1);
                }
            }
            break;
            case 10004: {
                // Returning from the info screen with anything but RESULT_OK closes this screen as
                // well.
                if (resultCode != -1)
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
            imageUri = savedInstanceState.getParcelable("image_uri");
            tempFile = (File) savedInstanceState.getSerializable("temp_file");
        }
        ListItemBinding listItemBinding = ListItemBinding.inflate(getLayoutInflater());
        binding = listItemBinding;
        setContentView(listItemBinding.getRoot());
        applyStatusBarColor();
        boolean requestByPrepare = false;
        try {
            requestByPrepare = getIntent().getBooleanExtra("request_by_prepare", false);
        } catch (Exception ignored) {
        }
        // With request_by_prepare, MobileAds is initialized first and the banner is set up in its
        // callback. Otherwise the banner is set up at once. A missing extra, or one that cannot be
        // read, counts as false.
        if (requestByPrepare) {
            initializeMobileAds();
        } else {
            ListItemBinding listItemBinding2 = binding;
            RelativeLayout topAdsSpace = listItemBinding2.fifthRow;
            ListItemBinding listItemBinding3 = binding;
            RelativeLayout adViewContainer = listItemBinding3.sixthRow;
            String string = getString(R.string.admob_top_banner);
            setupBannerAd(topAdsSpace, adViewContainer, string);
        }
        setupClickListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("image_uri", imageUri);
        outState.putSerializable("temp_file", tempFile);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Also saved here, before super.onPause, in case the window never gained focus.
        if(needsScreenSize)
            saveScreenSize();
        super.onPause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ListItemBinding listItemBinding = binding;
        bottomHeight = listItemBinding.rootLayout.getHeight();
        if(needsScreenSize)
            saveScreenSize();
    }

    public final void setAdOpenCount(int type) {
        adOpenCount = type;
    }

    public static final class Companion {
        private Companion() {}
    }

}
