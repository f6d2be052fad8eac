/*
 * Result screen shown after an image is saved: it hosts an adaptive banner, offers close, share
 * and confirm actions, and may open a rating dialog. onCreate inflates the layout, sizes the ad
 * area, loads the banner and wires the three labels. It also reads the image URI and the rating
 * flag from the intent extras and increments a persisted launch count. AppUtils.isAdAllowed gates
 * the banner load, and each ad open updates openCount and adsAllowed. onAdClosed checks adsAllowed
 * to decide whether to remove the banner views, and confirm returns RESULT_OK to the caller.
 */
package app.website.addquick.blurandmosaic.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import androidx.preference.PreferenceManager;

import common.AppUtils;
import app.website.addquick.blurandmosaic.R;

import util.DensityUtils;

public final class SaveActivity extends AppCompatActivity {
   /**
    * String form of the saved image's URI from the SEND_IMAGE_URI extra; null when the intent has
    * no extras.
    */
   private String imageUri;
   private AdView adView;
   /**
    * Counts ad opens for this activity instance only; it starts at zero on each creation.
    */
   private int openCount;
   private boolean askRating;
   private databinding.ThreeRowBinding binding;
   /**
    * Starts true, is replaced by isAdAllowed at load and by recordAdOpened on each open, and is
    * forced false at the open limit; once it is false, the next ad close clears the banner.
    */
   private boolean adsAllowed = true;

   /**
    * Takes the secondRow container's width, or the screen width before layout, and converts it to
    * dp; for example, 720 px at density 2.0 requests a 360 dp banner.
    */
   private final AdSize getAdSize() {
      DisplayMetrics metrics = AppUtils.INSTANCE.getDisplayMetrics(this);
      float density = metrics.density;
      float width = this.binding.secondRow.getWidth();
      float adWidthPixels = width == 0.0F ? metrics.widthPixels : width;

      return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)(adWidthPixels / density));
   }

   private static final void onCloseClick(SaveActivity activity, View view) {
      activity.finish();
   }

   private static final void onConfirmClick(SaveActivity activity, View view) {
      // Close finishes without setting a result.
      activity.setResult(RESULT_OK, new Intent());
      activity.finish();
   }

   private static final void onShareClick(SaveActivity activity, View view) {
      activity.shareImage();
   }

   /**
    * Opens the store listing through a market: URI; returns false when starting the activity
    * throws, for example when no app handles that scheme.
    */
   private final boolean openMarketPage() {
      boolean opened = false;
      try {
         Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
         this.startActivity(new Intent("android.intent.action.VIEW", uri));
         opened = true;
      } catch (Exception e) {
      }

      return opened;
   }

   /**
    * When AppUtils refuses ads for the current time, the AdView stays in the layout with no unit,
    * size or request.
    */
   private final void loadBannerAd(final RelativeLayout container, String adUnitId) {
      this.adsAllowed = AppUtils.isAdAllowed(this.getApplicationContext(), System.currentTimeMillis());
      if(this.adsAllowed) {
         this.adView.setAdUnitId(adUnitId);
         this.adView.setAdSize(this.getAdSize());
         AdRequest request = (new AdRequest.Builder()).build();
         this.adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
               // A close after ads were refused empties both the AdView and its container.
               if(!SaveActivity.this.adsAllowed) {
                  SaveActivity.this.adView.removeAllViews();
                  container.removeAllViews();
               }

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
            }

            @Override
            public void onAdOpened() {
               // Counts the open, then lets recordAdOpened decide from the time whether ads stay
               // allowed. With max_ad_open_count set to 3, the third open sets adsAllowed false
               // even if recordAdOpened returned true, and the next close removes the banner.
               SaveActivity.this.setOpenCount(SaveActivity.this.getOpenCount() + 1);
               SaveActivity.this.adsAllowed = AppUtils.recordAdOpened(SaveActivity.this.getApplicationContext(), System.currentTimeMillis());
               // Stop showing ads once the configured number of opens is reached.
               if(SaveActivity.this.getOpenCount() >= SaveActivity.this.getResources().getInteger(R.integer.max_ad_open_count)) {
                  SaveActivity.this.adsAllowed = false;
               }

            }
         });
         this.adView.loadAd(request);
      }

   }

   /**
    * Both buttons store false under pref_rating_shown; only Yes also tries the store page, and a
    * failed launch is ignored.
    */
   private final void showRatingDialog() {
      AlertDialog dialog = (new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_Material_Dialog))).setTitle(R.string.rating_title).setMessage(this.getString(R.string.rating_message)).setPositiveButton(this.getString(R.string.rating_yes), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            SaveActivity.this.setRatingShown(false);
            SaveActivity.this.openMarketPage();
         }
      }).setNegativeButton(this.getString(R.string.rating_no), new DialogInterface.OnClickListener() {
         @Override
         public final void onClick(DialogInterface dialogInterface, int which) {
            SaveActivity.this.setRatingShown(false);
         }
      }).create();
      dialog.show();
   }

   /**
    * Sets the adsSpace height to the value AppUtils.getBannerHeight returns, converted to pixels.
    * It then creates the AdView and adds it to the container before loadBannerAd, which needs
    * adView to exist.
    */
   private final void setupAdView(RelativeLayout adsSpace, RelativeLayout container, String adUnitId) {
      ViewGroup.LayoutParams layoutParams = adsSpace.getLayoutParams();
      float height = DensityUtils.toPixels(AppUtils.getBannerHeight(this.getApplicationContext()));
      layoutParams.height = (int)height;
      this.adView = new AdView(this);
      container.addView(this.adView);
      this.loadBannerAd(container, adUnitId);
   }

   /**
    * apply saves in the background; any exception is swallowed.
    */
   private final void setRatingShown(boolean shown) {
      try {
         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
         editor.putBoolean(this.getString(R.string.pref_rating_shown), shown);
         editor.apply();
      } catch (Exception e) {
      }
   }

   /**
    * Reads pref_launch_count with a default of 0 and writes back one more, so the first call
    * stores 1; an exception leaves the count unchanged.
    */
   private final void incrementLaunchCount() {
      try {
         SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
         SharedPreferences.Editor editor = preferences.edit();
         int count = preferences.getInt(this.getString(R.string.pref_launch_count), 0);
         editor.putInt(this.getString(R.string.pref_launch_count), count + 1);
         editor.apply();
      } catch (Exception e) {
      }
   }

   /**
    * Builds a SEND intent that carries the image URI and a "by <app name> (Android App)" caption
    * and shows it through a chooser; a toast reports a failure to start it.
    */
   private final void shareImage() {
      Intent intent = new Intent();
      intent.setAction("android.intent.action.SEND");
      intent.setType("image/*");
      Uri uri = Uri.parse(this.imageUri);
      intent.putExtra("android.intent.extra.STREAM", uri);
      StringBuilder text = new StringBuilder();
      text.append("by ");
      text.append(this.getString(R.string.app_name));
      text.append(" (Android App)");
      intent.putExtra("android.intent.extra.TEXT", text.toString());
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

      try {
         this.startActivity(Intent.createChooser(intent, this.getResources().getText(R.string.share_chooser_title)));
      } catch (Exception e) {
         Toast.makeText(this.getApplicationContext(), this.getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
      }
   }

   private final void setClickListeners() {
      // firstLabel closes, thirdLabel confirms, secondLabel shares.
      this.binding.firstLabel.setOnClickListener(view -> onCloseClick(this, view));
      this.binding.thirdLabel.setOnClickListener(view -> onConfirmClick(this, view));
      this.binding.secondLabel.setOnClickListener(view -> onShareClick(this, view));
   }

   public final int getOpenCount() {
      return this.openCount;
   }

   public final void setOpenCount(int count) {
      this.openCount = count;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.binding = databinding.ThreeRowBinding.inflate(this.getLayoutInflater());
      this.setContentView(this.binding.getRoot());
      // firstRow gets the ad height, while secondRow holds the AdView and supplies its width.
      RelativeLayout adsSpace = this.binding.firstRow;
      RelativeLayout container = this.binding.secondRow;
      String adUnitId = this.getString(R.string.admob_save_banner);
      this.setupAdView(adsSpace, container, adUnitId);
      this.setClickListeners();
      BaseBundle extras = this.getIntent().getExtras();
      this.imageUri = extras != null ? extras.getString("SEND_IMAGE_URI") : null;
      // The rating dialog opens only when the SEND_AKE_RATING extra is true; a missing extra
      // counts as false.
      this.askRating = this.getIntent().getBooleanExtra("SEND_AKE_RATING", false);
      // Runs on every creation, whether or not the rating dialog is shown.
      this.incrementLaunchCount();
      if(this.askRating) {
         this.showRatingDialog();
      }

   }
}
