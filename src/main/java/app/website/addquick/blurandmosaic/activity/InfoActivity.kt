/*
 * Builds an info screen that shows the app version, a persisted grayscale-save switch, a gallery
 * type chooser, share/review/site links, a privacy policy page and a consent form button, with an
 * adaptive banner ad at the bottom. onCreate sets up the banner first, which assigns the lateinit
 * adView that onDestroy later destroys, then wires views and buttons. infoState records whether a
 * privacy policy WebView has been laid over adContainer, so the return button and the back key
 * either remove that WebView or finish the activity. gdprManager is created in setupViews and is
 * used later by the privacy policy and consent handlers.
 */
package app.website.addquick.blurandmosaic.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.ump.ConsentInformation

import common.AppUtils
import app.website.addquick.blurandmosaic.R

import databinding.ActivityInfoBinding

import androidx.preference.PreferenceManager

import util.AppSettings
import util.DensityUtils
import ads.UmpConsentManager

class InfoActivity : AppCompatActivity() {
    companion object {
        /**
         * The two values of infoState; handleBack switches on them, and any other value makes back
         * do nothing.
         */
        private const val INFO_STATE_TOP = 221
        private const val INFO_STATE_PRIVACY_POLICY = 222
    }

    private lateinit var gdprManager: UmpConsentManager
    /**
     * Stored gallery type read from AppUtils; it can be 0, 1, 2 or 3, where 3 is what the first
     * option is saved as on API 33 and above.
     */
    private var galleryType = 0
    private lateinit var binding: ActivityInfoBinding
    /**
     * Counts onAdOpened calls for this activity instance only; it is compared with the
     * max_ad_open_count resource to turn ads off.
     */
    private var adShownCount = 0

    /**
     * Set in setupViews; openPrivacyPolicy appends its WebView here as the last child, and
     * handleBack removes that last child.
     */
    private var adContainer: FrameLayout? = null
    private lateinit var adView: AdView
    /**
     * First set from AppUtils.isAdAllowed in loadAd, then from recordAdOpened; when it is false at
     * onAdClosed, the banner views are removed.
     */
    private var adsEnabled = true
    private var infoState = INFO_STATE_TOP

    fun setAdShownCount(count: Int) {
        adShownCount = count
    }

    fun getAdShownCount(): Int {
        return adShownCount
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val adsSpace = binding.infoAdsSpace
        val adViewContainer = binding.adViewContainer
        val adUnitId = getString(R.string.admob_info_banner)

        // This must run before anything touches adView, because it assigns the lateinit field,
        // including when ads are not allowed.
        setupBannerAd(adsSpace, adViewContainer, adUnitId)

        // Initialize UI elements
        setupViews()

        // Set up button click listeners
        setupClickListeners()
    }

    override fun onDestroy() {
        // adView is always assigned in setupBannerAd, so destroy runs even if no ad was ever
        // requested.
        adView.destroy()
        super.onDestroy()
    }

    private fun setupBannerAd(
        adsSpace: RelativeLayout,
        adViewContainer: RelativeLayout,
        adUnitId: String
    ) {
        val params = adsSpace.layoutParams
        params.height = DensityUtils.toPixels(AppUtils.getBannerHeight(applicationContext)).toInt()
        adView = AdView(this)
        // The AdView is attached before loadAd so that getAdSize can measure adViewContainer.
        adViewContainer.addView(adView)
        loadAd(adViewContainer, adUnitId)
    }

    private fun setupViews() {
        // The consent manager is created here, before setupClickListeners registers the privacy
        // policy and consent buttons that depend on it.
        gdprManager = UmpConsentManager()

        // Any consent status other than NOT_REQUIRED shows the GDPR section.
        if (gdprManager.getConsentStatus(this) != ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            val gdprLayout = findViewById<View>(R.id.gdpr_layout)
            gdprLayout.visibility = View.VISIBLE
        }

        adContainer = binding.infoContainer

        showVersionName()
        var saveGrayScale = false
        // If reading the preference throws, the switch starts unchecked.
        try {
            saveGrayScale = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                .getBoolean(getString(R.string.key_save_gray_scale), false)
        } catch (e: Exception) {
        }

        binding.saveGrayScaleSwitch.isChecked = saveGrayScale
        // Each toggle is written through saveBooleanSetting right away, with no separate save
        // step.
        binding.saveGrayScaleSwitch.setOnCheckedChangeListener { _, b ->
            saveBooleanSetting(b)
        }

        galleryType = AppUtils.getGalleryType(this@InfoActivity)

        // A stored type of 3 falls into the else branch of updateTypeLabel and shows the
        // original-gallery label.
        updateTypeLabel(galleryType)

        binding.galleryTypeButton.setOnClickListener {
            showGalleryTypeChooser(galleryType)
        }
    }

    private fun setupClickListeners() {
        // Return button
        binding.returnButton.setOnClickListener {
            handleBack()
        }

        binding.reviewButton.setOnClickListener {
            openMarketPage()
        }

        binding.shareButton.setOnClickListener {
            shareApp()
        }

        binding.siteButton.setOnClickListener {
            val uri = Uri.parse(getString(R.string.addquick_url_site))
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }

        binding.privacyPolicyButton.setOnClickListener {
            openPrivacyPolicy()
        }

        binding.consentButton.setOnClickListener {
            showConsentForm()
        }
    }

    private fun showConfirmDialog() {
        val builder = AlertDialog.Builder(
            ContextThemeWrapper(
                this@InfoActivity,
                android.R.style.Theme_Material_Dialog
            )
        )
        builder.setMessage(getString(R.string.message_consent_unavailable))

        // The OK button only dismisses the dialog.
        builder.setPositiveButton(getString(R.string.ok)) { dialog, _ -> }

        builder.create()
        builder.show()
    }

    private fun openPrivacyPolicy() {
        try {
            // The policy page is shown as a full-size WebView added over adContainer, and
            // infoState is switched so back removes it instead of leaving the screen.
            val wv = WebView(this)
            val lp = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )

            adContainer?.addView(wv, lp)

            var url = Uri.parse(getString(R.string.addquick_url_pp_ja)).toString()
            try {
                // Consent status NOT_REQUIRED selects the pp_ja page and any other status selects
                // pp_other.
                // If the status lookup throws, the pp_ja URL set above is kept.
                url = if (gdprManager.getConsentStatus(this) == ConsentInformation.ConsentStatus.NOT_REQUIRED)
                    Uri.parse(getString(R.string.addquick_url_pp_ja)).toString()
                else
                    Uri.parse(getString(R.string.addquick_url_pp_other)).toString()
            } catch (e: Exception) {
            }
            wv.loadUrl(url)

            infoState = INFO_STATE_PRIVACY_POLICY

        } catch (e: NullPointerException) {
            var uri = Uri.parse(getString(R.string.addquick_url_pp_ja))
            try {
                uri = if (gdprManager.getConsentStatus(this) == ConsentInformation.ConsentStatus.NOT_REQUIRED)
                    Uri.parse(getString(R.string.addquick_url_pp_ja))
                else
                    Uri.parse(getString(R.string.addquick_url_pp_other))
            } catch (ex: Exception) {
            }
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner. Example: during
     * onCreate the container is not laid out yet and has width 0, so a 1080 px screen at density
     * 2.625 gives 411 dp.
     */
    private fun getAdSize(): AdSize {
        val dm = AppUtils.getDisplayMetrics(this@InfoActivity)
        val density = dm.density
        var adWidthPx = binding.adViewContainer.width.toFloat()
        if (adWidthPx == 0f) {
            adWidthPx = dm.widthPixels.toFloat()
        }
        val adWidth = (adWidthPx / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this, adWidth
        )
    }

    private fun loadAd(adViewContainer: RelativeLayout, adUnitId: String) {
        // When ads are not allowed at the current time, no ad unit is set and no request is made,
        // so the attached AdView stays empty.
        adsEnabled = AppUtils.isAdAllowed(applicationContext, System.currentTimeMillis())
        if (!adsEnabled) return

        adView.adUnitId = adUnitId
        adView.setAdSize(getAdSize())
        val adRequest = AdRequest.Builder().build()

        adView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: LoadAdError) {
                // Code to be executed when an ad request fails.
            }

            override fun onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                setAdShownCount(getAdShownCount() + 1)
                // The count is checked after recordAdOpened, so a count limit overrides it.
                // Example: with max_ad_open_count 3, the third open sets the count to 3 and
                // disables ads, and the banner is removed when the overlay closes.
                adsEnabled = AppUtils.recordAdOpened(applicationContext, System.currentTimeMillis())

                if (getAdShownCount() >= resources.getInteger(R.integer.max_ad_open_count)) {
                    adsEnabled = false
                }
            }

            override fun onAdClicked() {
                // Code to be executed when the user clicks on an ad.
            }

            override fun onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                if (!adsEnabled) {
                    // Views are cleared only when ads were turned off, so the banner disappears
                    // after the user returns from the ad.
                    adView.removeAllViews()
                    adViewContainer.removeAllViews()
                }
            }
        }

        adView.loadAd(adRequest)
    }

    private fun saveBooleanSetting(value: Boolean) {
        AppSettings.setSaveGrayScale(value)

        try {
            val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            val editor = prefs.edit()
            editor.putBoolean(getString(R.string.key_save_gray_scale), value)
            // commit writes synchronously on the calling thread, so the value is stored before the
            // listener returns.
            editor.commit() // 即時に保存
        } catch (e: Exception) {
        }
    }

    private fun showGalleryTypeChooser(typeIndex: Int) {
        val galleryTypes = arrayOf<CharSequence?>(
            getString(R.string.type_gallery_original), getString(R.string.type_gallery_picker),
            getString(R.string.type_gallery_document)
        )

        val builder = AlertDialog.Builder(this)
            .setTitle(getString(R.string.type_gallery_title))
            .setSingleChoiceItems(
                galleryTypes,
                if (typeIndex == 3) 0 else typeIndex
            ) { dialog, which ->
                val type: Int

                // Maps the list position to a stored type. Position 0 becomes 3 on API 33 and
                // above and 0 below it, position 1 becomes 1, and any other position becomes 2.
                if (which == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    type = 3
                } else if (which == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    type = 0
                } else if (which == 1) {
                    type = 1
                } else {
                    type = 2
                }

                AppUtils.setGalleryType(this@InfoActivity, type)

                galleryType = type
                // The label is updated from the list position, not the stored type, so type 3
                // needs no label of its own.
                updateTypeLabel(which)

                // The dialog closes after a single pick; the Close button only dismisses it.
                dialog.cancel()
            }

        builder
            .setPositiveButton(
                getString(R.string.close)
            ) { dialog, which -> }
            .show()
    }

    /**
     * Indexes 0 and 3, and any other value outside 1 and 2, show the original-gallery label.
     */
    private fun updateTypeLabel(typeIndex: Int) {
        val type: String?

        type = when (typeIndex) {
            1 -> {
                getString(R.string.type_gallery_picker)
            }

            2 -> {
                getString(R.string.type_gallery_document)
            }

            else -> {
                getString(R.string.type_gallery_original)
            }
        }

        binding.galleryTypeText.text = type
    }

    /**
     * Returns false when starting the market intent throws, for example when no app handles the
     * market scheme; the click handler ignores the result.
     */
    private fun openMarketPage(): Boolean {
        try {
            val uri =
                "market://details?id=" + packageName
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivity(intent)
            return true
        } catch (error: Exception) {
        }
        return false
    }

    /**
     * From the policy view, back stays on this screen and removes the WebView. From the top state,
     * it finishes the activity.
     */
    private fun handleBack() {
        when (infoState) {
            INFO_STATE_TOP -> returnToTop()
            INFO_STATE_PRIVACY_POLICY -> {
                infoState = INFO_STATE_TOP
                adContainer!!.removeViewAt(adContainer!!.childCount - 1)
            }
        }
    }

    private fun returnToTop() {
        // Deploy an intent
        setResult(RESULT_OK, Intent(this, TopActivity::class.java))

        // complete activity
        finish()
    }


    private fun showVersionName() {
        val pm = packageManager
        // The version text stays empty if the package lookup fails.
        var versionName = ""
        try {
            val pi = pm.getPackageInfo(packageName, 0)
            versionName = pi.versionName
        } catch (error: Exception) {
            error.printStackTrace()
        }
        val view = findViewById<TextView>(R.id.version_str)
        view.text = versionName
    }

    private fun shareApp() {
        // Get the URI of app
        val uri =
            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)

        // Make an intent for creating a post
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.type = "text/plain"
        intent.putExtra(
            Intent.EXTRA_TEXT,
            getString(R.string.share_content) + "(Android App)\n" + uri
        )
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        // Launch an intent
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        try {
            startActivity(intent)
        } catch (e: Exception) {
            val message = getString(R.string.message_4_share_action)
            AppUtils.showToast(
                applicationContext,
                message
            )
        }
    }

    /**
     * Back is always consumed and routed through handleBack. Other keys return false without
     * calling super, which reports them as not handled.
     */
    public override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // If a back key is pressed, then a task is executed in accordance with state
            handleBack()

            // Finish handling the event
            return true
        }

        return false
    }

    private fun showConsentForm() {
        // The progress indicator doubles as a guard: while it is visible, more taps are ignored,
        // and the dismissed callback hides it again.
        if (binding.consentProgress.visibility == View.GONE) {
            binding.consentProgress.visibility = View.VISIBLE

            gdprManager.showConsentForm(
                this,
                true,
                onConsentFormDismissedAction = {
                    binding.consentProgress.visibility = View.GONE
                },
                onConsentFormUnavailable = {
                    showConfirmDialog()
                })
        }
    }
}
