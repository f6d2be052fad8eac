/*
 * Launch screen that waits for ad consent or a timeout, checks storage permission below Android
 * 13, and then routes to the crop screen when the launching intent carried an image URI, or to the
 * top screen otherwise. onCreate starts the UMP consent request, records the permission and image
 * state, and posts a 10- or 5-second timeout on the main looper. The consent callbacks and the
 * timeout all enter through startFlowOnce, and the flowPending flag lets that entry run only once.
 * When the permission is missing, the flow goes through the system permission dialog. From there
 * it may pass to the rationale or settings panels, whose buttons re-check the grant and either
 * retry or call routeToNext.
 */
package app.website.addquick.blurandmosaic.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;

import kotlin.Unit;

import common.AppUtils;
import app.website.addquick.blurandmosaic.R;

import androidx.preference.PreferenceManager;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import ads.AdInitializer;
import ads.UmpConsentManager;

public final class PrepareActivity extends AppCompatActivity implements View.OnClickListener {
   /**
    * Write storage is checked and requested on Android 9 (API 28) and below; the read set is used
    * from API 29 up to API 32, and from API 33 no storage permission is checked.
    */
   private static final String[] writePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
   private static final String[] readPermissions = new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
   private Uri imageUri;
   /**
    * Set once in onCreate from resolveImageUri; routeToNext uses it to choose the crop screen or
    * the top screen.
    */
   private boolean hasImageUri;
   /**
    * Cached grant, refreshed in onCreate, after the system dialog, when the rationale button is
    * pressed and on return from the settings page.
    */
   private boolean hasPermission;
   private Runnable timeoutRunnable;
   private Handler timeoutHandler;
   /**
    * Set by either consent callback; once true, a later timeout does not start the flow.
    */
   private boolean consentFinished;
   private boolean timedOut;
   private UmpConsentManager gdprUMP;
   private databinding.ProgressItemBinding binding;
   private boolean active = true;
   /**
    * Gate for startFlowOnce: cleared on its first run and in onDestroy, so the consent/timeout
    * entry acts at most once and never after destruction.
    */
   private boolean flowPending = true;
   /**
    * Matches the app-settings return handled in onActivityResult.
    */
   private final int settingsRequestCode;

   public PrepareActivity() {
      this.settingsRequestCode = 2222;
   }

   private final void onConsentFinished() {
      this.consentFinished = true;
      this.startFlowOnce();
   }

   // Runs the permission / routing flow only the first time it is triggered.
   private final void startFlowOnce() {
      if(this.flowPending) {
         this.flowPending = false;
         FirebaseAnalytics.getInstance(this.getApplicationContext()).setAnalyticsCollectionEnabled(true);
         // From API 33 the storage check is skipped and routing goes ahead; below it, a missing
         // grant diverts to the system dialog, and onRequestPermissionsResult carries the flow on.
         if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if(!this.hasPermission) {
               this.requestStoragePermission();
               return;
            }
         }

         this.routeToNext();
      }
   }

   /**
    * Looks first in the EXTRA_STREAM extra, where a share intent puts the image, and parses its
    * string form; it then falls back to the intent's data URI. An exception from either source
    * leaves the URI null for that source, and the result says whether any URI was found.
    */
   private final boolean resolveImageUri() {
      // Cleared first so a stale URI from an earlier call cannot survive when neither source
      // yields one.
      this.imageUri = null;

      try {
         BaseBundle extras = this.getIntent().getExtras();
         if(extras != null) {
            Object stream = extras.get("android.intent.extra.STREAM");
            if(stream != null) {
               this.imageUri = Uri.parse(stream.toString());
            }
         }
      } catch (NullPointerException e) {
         e.printStackTrace();
      } catch (Exception e) {
         e.printStackTrace();
      }

      if(this.imageUri == null) {
         try {
            this.imageUri = this.getIntent().getData();
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      return this.imageUri != null;
   }

   /**
    * Returns false from API 33 on; startFlowOnce and onActivityResult check the SDK level
    * themselves before relying on it. Below API 33 it is true only when every entry of the
    * one-element set is granted.
    */
   private final boolean hasStoragePermission() {
      int sdkInt = Build.VERSION.SDK_INT;
      boolean granted = false;
      if(sdkInt >= Build.VERSION_CODES.TIRAMISU) {
         return granted;
      } else {
         String[] permissions;
         // Greater than P means API 29 and above.
         if(sdkInt > Build.VERSION_CODES.P) {
            permissions = readPermissions;
         } else {
            permissions = writePermissions;
         }

         int count = permissions.length;
         int index = 0;

         while(true) {
            if(index >= count) {
               granted = true;
               break;
            }

            // Any result other than PERMISSION_GRANTED stops the loop with granted still false.
            if(ContextCompat.checkSelfPermission(this.getBaseContext(), permissions[index]) != PackageManager.PERMISSION_GRANTED) {
               break;
            }

            ++index;
         }

         return granted;
      }
   }

   private final void exitApp() {
      this.finish();
   }

   /**
    * Banner width in dp: the bottomLine view's width, or the screen width while the view is not
    * laid out (width 0), divided by density. For example, 1080 px at density 2.75 gives 392.7,
    * truncated to 392 dp.
    */
   private final AdSize getBannerAdSize() {
      DisplayMetrics metrics = AppUtils.INSTANCE.getDisplayMetrics(this);
      float density = metrics.density;
      float width = this.binding.bottomLine.getWidth();
      float adWidthPixels = width == 0.0F ? metrics.widthPixels : width;

      return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int)(adWidthPixels / density));
   }

   private final void bindClickListeners() {
      this.findViewById(R.id.rationaleOkButton).setOnClickListener(this);
      this.findViewById(R.id.openSettingsButton).setOnClickListener(this);
      this.findViewById(R.id.closeButton).setOnClickListener(this);
   }

   /**
    * Only builds the runnable; onCreate posts it after choosing the delay, and onDestroy removes
    * it.
    */
   private final void scheduleTimeout() {
      this.timeoutRunnable = () -> onTimeout(this);
   }

   // Continues without waiting for consent unless a consent form is still pending.
   private static final void onTimeout(PrepareActivity activity) {
      // A form that exists and is still available means consent may yet arrive, so the timeout
      // leaves the flow to the consent callback.
      if(activity.gdprUMP.getConsentForm() != null) {
         if(activity.gdprUMP.getConsentInformation().isConsentFormAvailable()) {
            return;
         }
      }

      // If consent already finished, onConsentFinished has started the flow and nothing is left to
      // do.
      if(!activity.consentFinished) {
         activity.timedOut = true;
         activity.startFlowOnce();
      }
   }

   /**
    * Shows the first-launch screen when isFirstLaunch returns false and starts ad SDK
    * initialization with no completion action, ignoring any exception. It then stores the image
    * URI and opens the crop screen.
    */
   private final void initAndOpenCrop() {
      if(!AppUtils.INSTANCE.isFirstLaunch(this.getApplicationContext())) {
         AppUtils.INSTANCE.showFirstLaunchScreen(this);
      }

      try {
         AdInitializer.INSTANCE.initialize(this, NoOpCallback.INSTANCE);
      } catch (Exception e) {
      }

      this.saveImageUri(this.imageUri);
      this.openCropActivity();
   }

   /**
    * Finishing after the start removes this screen from the back stack, so Back from the crop
    * screen does not return here.
    */
   private final void openCropActivity() {
      Intent intent = new Intent(this.getApplicationContext(), CropActivity.class);
      this.startActivity(intent);
      this.finish();
   }

   private final void openTopActivity() {
      Intent intent = new Intent(this.getApplicationContext(), TopActivity.class);
      intent.putExtra("request_by_prepare", true);
      this.startActivity(intent);
      this.finish();
   }

   /**
    * Opens this app's system details page; on return, onActivityResult re-checks the grant.
    */
   private final void openAppSettings() {
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
      Uri packageUri = Uri.fromParts("package", this.getPackageName(), null);
      intent.setData(packageUri);
      this.startActivityForResult(intent, this.settingsRequestCode);
   }

   private final void requestStoragePermission() {
      // Uses the same permission set that hasStoragePermission checks; request code 10 is the one
      // onRequestPermissionsResult handles.
      ActivityCompat.requestPermissions(this, Build.VERSION.SDK_INT > Build.VERSION_CODES.P?readPermissions:writePermissions, 10);
   }

   private final void applyAdLayout() {
      // Stores the banner height plus 22 and the banner height alone; a banner 50 high stores 72
      // and 50.
      AppUtils.INSTANCE.setBannerHeights(this.getApplicationContext(), this.getBannerAdSize().getHeight() + 22.0F, this.getBannerAdSize().getHeight());
   }

   /**
    * String.valueOf stores the text "null" for a null URI rather than throwing; commit writes
    * synchronously before the crop screen starts, and any failure is swallowed.
    */
   private final void saveImageUri(Uri uri) {
      try {
         SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
         editor.putString(this.getResources().getString(R.string.pref_key_image_uri), String.valueOf(uri));
         editor.commit();
      } catch (Exception e) {
      }
   }

   private final void routeToNext() {
      if(this.hasImageUri) {
         this.initAndOpenCrop();
      } else {
         this.openTopActivity();
      }
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if(requestCode == this.settingsRequestCode) {
         // On API 33 and above, routing proceeds without a grant; below it, the assignment
         // refreshes hasPermission before deciding whether to route or ask again.
         if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || (this.hasPermission = this.hasStoragePermission())) {
            this.routeToNext();
         } else {
            this.requestStoragePermission();
         }

         // The settings panel is hidden whichever branch ran.
         this.findViewById(R.id.settingsLayout).setVisibility(View.GONE);
      }

   }

   @Override
   public void onClick(View v) {
      int id = v.getId();
      if(id == R.id.rationaleOkButton) {
         // Rationale OK hides its panel and re-checks the grant before routing or asking again
         // through the system dialog.
         this.findViewById(R.id.rationaleLayout).setVisibility(View.GONE);
         boolean granted = this.hasStoragePermission();
         this.hasPermission = granted;
         if(granted) {
            this.routeToNext();
         } else {
            this.requestStoragePermission();
         }
      } else if(id == R.id.openSettingsButton) {
         this.openAppSettings();
      } else if(id == R.id.closeButton) {
         this.finish();
      }

   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.binding = databinding.ProgressItemBinding.inflate(this.getLayoutInflater());
      this.setContentView(this.binding.getRoot());

      // Both consent callbacks lead to onConsentFinished, so normal completion and the fallback
      // path behave the same.
      final class ConsentCallback extends Lambda implements Function0 {
         ConsentCallback() {
            super(0);
         }

         public final void proceed() {
            PrepareActivity.this.onConsentFinished();
         }

         @Override
         public Object invoke() {
            this.proceed();
            return Unit.INSTANCE;
         }
      }

      final class ConsentFallbackCallback extends Lambda implements Function0 {
         ConsentFallbackCallback() {
            super(0);
         }

         public final void proceed() {
            PrepareActivity.this.onConsentFinished();
         }

         @Override
         public Object invoke() {
            this.proceed();
            return Unit.INSTANCE;
         }
      }

      (this.gdprUMP = new UmpConsentManager()).requestConsent(this, false, new ConsentCallback(), new ConsentFallbackCallback());

      // Routing state computed once here; later steps only refresh hasPermission.
      this.hasPermission = this.hasStoragePermission();
      this.hasImageUri = this.resolveImageUri();
      this.applyAdLayout();
      this.bindClickListeners();
      this.scheduleTimeout();
      int delaySeconds;
      // A delay flag of 0 waits 10 seconds and any other value waits 5, so flag 1 posts the
      // timeout after 5000 ms.
      if(AppUtils.INSTANCE.getPrepareDelayFlag(this) == 0) {
         delaySeconds = 10;
      } else {
         delaySeconds = 5;
      }

      // The main looper runs onTimeout on the UI thread, and onDestroy cancels it through this
      // same handler.
      this.timeoutHandler = new Handler(Looper.getMainLooper());
      this.timeoutHandler.postDelayed(this.timeoutRunnable, delaySeconds * 1000L);
   }

   @Override
   protected void onDestroy() {
      // Nothing routes from a screen that is gone: the timeout is dropped, and a consent callback
      // that comes later finds the flow no longer pending.
      this.flowPending = false;
      this.timeoutHandler.removeCallbacks(this.timeoutRunnable);
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back closes this screen; other keys return false without reaching super.
      if(keyCode != KeyEvent.KEYCODE_BACK) {
         return false;
      } else {
         this.exitApp();
         return true;
      }
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if(requestCode == 10) {
         // allGranted ends true only when no entry differs from PERMISSION_GRANTED.
         int count = grantResults.length;
         int index = 0;

         boolean allGranted;
         while(true) {
            if(index >= count) {
               allGranted = true;
               break;
            }

            if(grantResults[index] != PackageManager.PERMISSION_GRANTED) {
               allGranted = false;
               break;
            }

            ++index;
         }

         if(allGranted) {
            this.hasPermission = true;
            this.routeToNext();
         } else {
            String permission;
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
               permission = "android.permission.READ_EXTERNAL_STORAGE";
            } else {
               permission = "android.permission.WRITE_EXTERNAL_STORAGE";
            }

            // After a denial, the rationale panel is shown when the system says an explanation is
            // due; otherwise the settings panel is shown, as after a permanent denial, when only
            // the settings page can grant the permission.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            int viewId;
            if(showRationale) {
               viewId = R.id.rationaleLayout;
            } else {
               viewId = R.id.settingsLayout;
            }

            this.findViewById(viewId).setVisibility(View.VISIBLE);
         }
      }

   }
}
