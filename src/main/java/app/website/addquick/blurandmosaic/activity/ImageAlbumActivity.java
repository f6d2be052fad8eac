/*
 * Hosts the album browser: a list of albums and, once one is picked, a grid of its images, both in
 * one fragment container below a banner ad. viewMode tracks which of the two is on screen. onClick
 * and the back key use it either to pop the grid back to the list or to leave for TopActivity. On
 * a fresh start the screen can open a grid straight away: the gallery grid when the launching
 * intent asks for it, or the album that ImageDetailActivity saved in shared preferences, together
 * with its saved image position. The banner is sized to the screen width and is removed after
 * enough ad openings.
 */
package app.website.addquick.blurandmosaic.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import common.AppUtils;
import app.website.addquick.blurandmosaic.R;

import fragments.AlbumFragment;
import fragments.ImageGridFragment;

import androidx.preference.PreferenceManager;

public class ImageAlbumActivity
extends FragmentActivity
implements AlbumFragment.AlbumListener, View.OnClickListener {
    /**
     * viewMode value while an image grid is shown; albumMode (1) means the album list is shown.
     */
    private final int imageMode = 2;
    /**
     * Ad openings seen by this activity instance, compared with max_ad_open_count in onAdOpened.
     */
    private int adOpenCount = 0;
    /**
     * Last album picked from the list, recorded in onBucketSelected.
     */
    int selectedBucketId;
    String selectedBucketName;
    /**
     * Filled by loadAlbumTitle, and used as both the title and the grid name when the gallery is
     * opened directly.
     */
    private String albumTitle;
    private AdView adView;
    /**
     * Turns false when ads are not allowed or the open limit is reached; onAdClosed then tears the
     * banner down.
     */
    private boolean adVisible = true;
    private final int albumMode = 1;
    /**
     * Album restored from preferences by restoreSavedState for reopening its grid.
     */
    private int bucketId;
    private String bucketName;
    /**
     * Static handle to this screen, assigned at the end of onCreate. ImageDetailActivity uses it
     * to finish the album screen before opening the editor.
     */
    public static Activity instance = null;
    /**
     * The screen starts in list mode; only the branches that open a grid switch it to imageMode.
     */
    private int viewMode = albumMode;
    /**
     * Saved image position, handed to the grid fragment when a saved album is reopened.
     */
    private int savedPosition = 0;

    /**
     * Returns the reopen-album flag and, as a side effect, loads the saved album id, name and
     * image position into fields. A missing id keeps the current bucketId (0 on a fresh start),
     * and a missing name becomes empty. If reading throws, the fields keep whatever was loaded so
     * far and the method returns the flag only if it was already read, otherwise false.
     */
    private boolean restoreSavedState() {
        boolean preference = false;
        try {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            preference = sharedPrefs.getBoolean(getString(R.string.pref_key_reopen_album), false);
            this.bucketId = sharedPrefs.getInt(getString(R.string.pref_key_bucket_id), this.bucketId);
            this.bucketName = sharedPrefs.getString(getString(R.string.pref_key_bucket_name), "");
            this.savedPosition = sharedPrefs.getInt(getString(R.string.pref_key_image_position), 0);
        } catch (Exception e) {
            e.getMessage();
        }
        return preference;
    }

    /**
     * Writes the default image uri back under the image uri key. Its only caller is the failure
     * path of onCreate's fragment setup.
     */
    private void resetSavedState() {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            editor.putString(getResources().getString(R.string.pref_key_image_uri), getResources().getString(R.string.pref_default_image_uri));
            // commit writes synchronously, so the value is stored before the method returns.
            editor.commit();
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Anchored adaptive banner size for the full screen width in dp, truncated; for example, 1080
     * px at density 2.75 gives 392 dp.
     */
    private AdSize getAdSize() {
        DisplayMetrics displayMetrics = AppUtils.INSTANCE.getDisplayMetrics(this);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)(displayMetrics.widthPixels / displayMetrics.density));
    }

    /**
     * Only the back button is wired up, and onClick chooses its action from viewMode.
     */
    private void setupClickListeners() {
        this.findViewById(R.id.album_back_button).setOnClickListener(this);
    }

    /**
     * When AppUtils.isAdAllowed refuses an ad at the current time, adVisible is left false and
     * nothing is requested; the empty AdView stays in the container. Otherwise it sets the unit id
     * and adaptive size, installs the listener, and starts loading.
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
                // Closing tears the banner down only once adVisible has turned false. Nulling
                // adView makes onPause, onResume and onDestroy skip it.
                if (!ImageAlbumActivity.this.adVisible) {
                    if (ImageAlbumActivity.this.adView != null) {
                        ImageAlbumActivity.this.adView.removeAllViews();
                        ImageAlbumActivity.this.adView.destroy();
                        ImageAlbumActivity.this.adView = null;
                    }
                    // adContainer is the container captured from initAdView, emptied so the ad
                    // area shows nothing.
                    adContainer.removeAllViews();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }

            @Override
            public void onAdOpened() {
                // The count is per activity instance. Once it reaches max_ad_open_count, the banner
                // is hidden on the next close, whatever recordAdOpened returned.
                ++ImageAlbumActivity.this.adOpenCount;
                // AppUtils.recordAdOpened decides visibility first; the per-instance count below
                // can only turn it off, never back on.
                ImageAlbumActivity.this.adVisible = AppUtils.recordAdOpened(ImageAlbumActivity.this.getApplicationContext(), System.currentTimeMillis());
                if (ImageAlbumActivity.this.adOpenCount >= ImageAlbumActivity.this.getResources().getInteger(R.integer.max_ad_open_count)) {
                    ImageAlbumActivity.this.adVisible = false;
                }
            }
        });
        this.adView.loadAd(adRequest);
    }

    /**
     * Sets the ad area's height from AppUtils.getBannerHeight, converted from dp to pixels and
     * truncated; for example, 50 dp at density 3.0 gives 150 px. It then adds a fresh AdView to
     * the container and loads it. The AdView is created and added even when loadAd skips the
     * request.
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
     * Stores the gallery album name in albumTitle and returns it. On failure albumTitle keeps its
     * previous value, which is null the first time.
     */
    private String loadAlbumTitle() {
        try {
            this.albumTitle = this.getString(R.string.gallery_album_name);
        } catch (Exception e) {
            e.getMessage();
        }
        return this.albumTitle;
    }

    /**
     * Goes from a grid back to the list: it resets the mode and title, pops the grid transaction,
     * and clears the reopen flag so the next start opens at the list. popBackStackImmediate does
     * nothing when the back stack is empty.
     */
    public void returnToAlbumList() {
        this.viewMode = albumMode;
        ((TextView)this.findViewById(R.id.album_title_text)).setText(this.getString(R.string.album_list_title));
        this.getSupportFragmentManager().popBackStackImmediate();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
        editor.putBoolean(this.getString(R.string.pref_key_reopen_album), false);
        editor.commit();
    }

    /**
     * Starts TopActivity and finishes this screen, so the album screen does not stay beneath it.
     */
    public void openTopScreen() {
        this.startActivity(new Intent(this.getApplicationContext(), TopActivity.class));
        this.finish();
    }

    /**
     * Called by AlbumFragment when an album is chosen. It replaces the list with that album's grid
     * and adds the transaction to the back stack, which lets returnToAlbumList pop back to the
     * list.
     */
    @Override
    public void onBucketSelected(int bucketId, String bucketName) {
        this.selectedBucketId = bucketId;
        this.selectedBucketName = bucketName;
        this.viewMode = imageMode;
        ((TextView)this.findViewById(R.id.album_title_text)).setText(bucketName);
        FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
        ImageGridFragment imageGridFragment = ImageGridFragment.newInstance(bucketId, bucketName, false, false, 0, 1);
        fragmentTransaction.replace(R.id.album_fragment_container, imageGridFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        // In either mode the back button is the only id handled: from the list it exits to
        // TopActivity, and from a grid it returns to the list.
        int vId = view.getId();
        if (this.viewMode == albumMode) {
            if (vId == R.id.album_back_button) {
                this.openTopScreen();
            }
        } else if (this.viewMode == imageMode && vId == R.id.album_back_button) {
            this.returnToAlbumList();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_image_album);
        // The banner is set up before any fragment work, so it is present even if fragment setup
        // fails below.
        RelativeLayout adLayout = this.findViewById(R.id.album_ad_layout);
        RelativeLayout adLayoutContainer = this.findViewById(R.id.ad_container);
        String adUnitId = this.getString(R.string.album_banner_ad_unit_id);
        this.initAdView(adLayout, adLayoutContainer, adUnitId);
        Intent intent = this.getIntent();
        // When true, the gallery grid is opened instead of any saved album.
        boolean gotoImageGallery = intent.getBooleanExtra("app.website.addquick.blurandmosaic.activity.DATA", false);
        try {
            // A tagged fragment already exists only when the fragment manager restored it after
            // recreation. The list is therefore added once, and the saved-state branch does not
            // run again.
            if (this.getSupportFragmentManager().findFragmentByTag("ImageAlbumActivity") == null) {
                FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                Fragment fragment = new AlbumFragment();
                // The list is always added first, so a grid opened afterwards sits on the back
                // stack above it and popping returns to the list.
                fragmentTransaction.add(R.id.album_fragment_container, fragment, "ImageAlbumActivity");
                fragmentTransaction.commit();
                // The intent's request wins over the saved album. The gallery grid uses bucket id
                // 0 and the gallery album name.
                if (gotoImageGallery) {
                    this.loadAlbumTitle();
                    this.viewMode = imageMode;
                    ((TextView)this.findViewById(R.id.album_title_text)).setText(this.albumTitle);
                    fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                    fragment = ImageGridFragment.newInstance(0, this.albumTitle, false, true, 0, 1);
                    fragmentTransaction.replace(R.id.album_fragment_container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else if (this.restoreSavedState()) {
                    this.viewMode = imageMode;
                    ((TextView)this.findViewById(R.id.album_title_text)).setText(this.bucketName);
                    fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
                    fragment = ImageGridFragment.newInstance(this.bucketId, this.bucketName, false, false, this.savedPosition, 1);
                    fragmentTransaction.replace(R.id.album_fragment_container, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            } else if (bundle != null) {
                // The restored fragments may be a grid, so its mode and title come back with them.
                this.viewMode = bundle.getInt("view_mode", albumMode);
                ((TextView)this.findViewById(R.id.album_title_text)).setText(bundle.getCharSequence("album_title"));
            }
        }
        catch (Exception e) {
            // When fragment setup throws, the saved image uri is reset and onCreate returns before
            // setupClickListeners runs and before instance is assigned.
            this.resetSavedState();
            return;
        }
        this.setupClickListeners();
        // Published last, after the fragments and listeners are set up.
        instance = this;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the two values that onCreate's restore branch reads back.
        super.onSaveInstanceState(outState);
        outState.putInt("view_mode", this.viewMode);
        outState.putCharSequence("album_title", ((TextView)this.findViewById(R.id.album_title_text)).getText());
    }

    @Override
    protected void onDestroy() {
        // adView may already be null if onAdClosed destroyed it.
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
        // Only this screen's own reference is cleared: a newer album screen may already hold it.
        if (instance == this) {
            // Clearing instance avoids leaving a destroyed screen reachable through the static
            // field.
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the default finish does not run and navigation follows
        // viewMode instead.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (this.viewMode == albumMode) {
                this.openTopScreen();
            } else if (this.viewMode == imageMode) {
                this.returnToAlbumList();
            }
            return true;
        }
        // Other keys return false, so default handling applies to them.
        return false;
    }

    @Override
    protected void onPause() {
        // Pauses the banner while the screen is in the background; it is skipped after the banner
        // has been torn down.
        if (this.adView != null) {
            this.adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // super.onResume runs first, then the banner, if still present, resumes.
        super.onResume();
        if (this.adView != null) {
            this.adView.resume();
        }
    }

}
