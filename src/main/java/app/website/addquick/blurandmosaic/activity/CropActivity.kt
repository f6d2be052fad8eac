/*
 * Runs a crop screen: it gets an image URI from the system photo picker, a chooser intent or a URI
 * saved in default preferences, builds a CropImageView for it on the IO dispatcher, and places
 * that view in a container resized to the view's own size. The aspect buttons set the view's crop
 * aspect and tint the chosen icon. The done button crops and opens EditActivity, while back, a
 * cancelled pick or a failed load goes to TopActivity. The selected URI is shared state: it is
 * written to preferences on each load and kept in the instance state, so a recreated screen
 * reloads it instead of asking again. cropScope is cancelled in onDestroy so that a pending load
 * ends with the screen.
 */
package app.website.addquick.blurandmosaic.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

import common.AppUtils
import common.CropImageView
import app.website.addquick.blurandmosaic.R

import databinding.ActivityCropBinding

import util.DensityUtils

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A single onClick dispatches the done, back and all aspect icon and label clicks by view id.
 */
class CropActivity : AppCompatActivity(), View.OnClickListener {

    private var adView: AdView? = null
    /**
     * Recomputed from AppUtils.isAdAllowed on each banner load and updated when an ad opens; once
     * it is false, closing an ad clears the banner.
     */
    private var adsAllowed = true
    /**
     * Counts ad openings in this instance only; reaching R.integer.max_ad_open_count turns
     * adsAllowed off.
     */
    private var adOpenCount = 0

    private lateinit var binding: ActivityCropBinding

    private var selectedImageUri: Uri? = null
    private var cropContainer: RelativeLayout? = null

    private var cropView: CropImageView? = null
    /**
     * Id of the currently tinted icon. It starts at 0, so the first highlight's lookup finds no
     * view and the resulting NullPointerException is swallowed.
     */
    private var lastSelectedAspectId = 0

    /**
     * Only the value 1 makes finishPreviousActivities close the detail and album screens. It is -1
     * when the extra is absent.
     */
    private var fromActivity = 0
    private var directToCrop = false

    private val REQUEST_CAMERA = 111
    private val SELECT_FILE = 112

    /**
     * Registered as a property initializer so registration happens before the activity starts. A
     * dismissed picker delivers null, which onImagePicked turns into a return to TopActivity.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        onImagePicked(uri)
    }

    /**
     * Not bound to the lifecycle; onDestroy cancels it by hand, which stops any load still
     * suspended in withContext.
     */
    private val cropScope = CoroutineScope(Dispatchers.Main)

    /**
     * Chooses both the image source in onCreate and the back-key behaviour in handleBackPress.
     */
    private var select_gallery_type = 0


    private var maxImageSize = 200

    /**
     * Cleared by onCropTimeout; once false, a load that finishes later discards its view instead
     * of showing it.
     */
    private var shouldShowCrop = true
    /**
     * True while loadCropImageSuspend is running, which makes onCropTimeout defer leaving the
     * screen to that load.
     */
    private var isLoadingImage = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCropBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // API 30 and later hide the status bar through the insets controller; older versions use
        // the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
        supportActionBar?.hide()


        // Starts with no image, so a URI left from an earlier instance is reused only as the
        // recreated screen's own pick (below).
        selectedImageUri = null

        initViews()

        // Each extra is read in its own try, so a failure on one leaves the others and their
        // defaults unaffected.
        try {
            directToCrop = intent.getBooleanExtra("DirectToCropFromTop", false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            fromActivity = intent.getIntExtra("from_activity", -1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            select_gallery_type = intent.getIntExtra("SELECT_GALLERY_TYPE", 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 3 uses the system photo picker, 1 and 2 use a chooser intent, and 0 or -1 reuse the URI
        // stored in preferences. Any other value starts no load. A recreated screen (a rotation)
        // asks for no image anew: the one already picked, if any, loads again as the pick did.
        val pickedUri = savedInstanceState?.getString("picked_image_uri")?.let { Uri.parse(it) }
        when (select_gallery_type) {
            // For example, on a first start with type 3 the picker opens. After a rotation with a
            // saved URI, onImagePicked sets up the banner again and reloads without showing the
            // picker.
            3 -> if (savedInstanceState == null) pickImageLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                else if (pickedUri != null) onImagePicked(pickedUri)
            2, 1 -> if (savedInstanceState == null) selectImageFromGallery()
                else if (pickedUri != null) { selectedImageUri = pickedUri; loadImage(pickedUri) }
            0, -1 -> {
                val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
                try {
                    // Falls back to the default resource string when no URI is stored.
                    val storedUri = sharedPreferences.getString(getString(R.string.pref_key_image_uri), getString(R.string.pref_default_image_uri))
                    selectedImageUri = Uri.parse(storedUri)
                } catch (_: Exception) {
                }
                // A stored value equal to the default string counts as no image, so neither the
                // banner nor the load starts.
                if (selectedImageUri != null && selectedImageUri.toString() != getString(R.string.pref_default_image_uri)
                ) {
                    setupAdBanner(binding.cropAdsSpace, binding.adViewContainer, getString(R.string.admob_crop_banner))
                    // The load reads selectedImageUri directly and skips saveImageUri, because the
                    // URI came from preferences.
                    cropScope.launch { loadCropImageSuspend() }
                }
            }
        }
    }

    /**
     * Uses the static instance fields of the two screens. A null instance throws at !!, which is
     * caught, and each screen has its own try so one failure does not stop the other.
     */
    private fun finishPreviousActivities() {
        if (fromActivity == 1) {
            try {
                ImageDetailActivity.instance!!.finish()
            } catch (e: Exception) {
                e.message
            }
            try {
                ImageAlbumActivity.instance!!.finish()
            } catch (e: Exception) {
                e.message
            }
        }
    }


    /**
     * Wires the 13 aspect icons and 13 labels to onClick, and tints the default icon before any
     * crop view exists.
     */
    private fun initViews() {
        cropContainer = findViewById(R.id.crop_layout)
        findViewById<View>(R.id.crop_done).setOnClickListener(this)
        findViewById<View>(R.id.crop_back).setOnClickListener(this)

        val iconIds = intArrayOf(
            R.id.aspect_default_icon,
            R.id.aspect_option1_icon,
            R.id.aspect_option2_icon,
            R.id.aspect_option3_icon,
            R.id.aspect_option4_icon,
            R.id.aspect_option5_icon,
            R.id.aspect_option6_icon,
            R.id.aspect_option7_icon,
            R.id.aspect_option8_icon,
            R.id.aspect_option9_icon,
            R.id.aspect_option10_icon,
            R.id.aspect_option11_icon,
            R.id.aspect_option12_icon
        )
        for (id in iconIds) findViewById<View>(id).setOnClickListener(this)
        val labelIds = intArrayOf(
            R.id.aspect_default_label,
            R.id.aspect_option1_label,
            R.id.aspect_option2_label,
            R.id.aspect_option3_label,
            R.id.aspect_option4_label,
            R.id.aspect_option5_label,
            R.id.aspect_option6_label,
            R.id.aspect_option7_label,
            R.id.aspect_option8_label,
            R.id.aspect_option9_label,
            R.id.aspect_option10_label,
            R.id.aspect_option11_label,
            R.id.aspect_option12_label
        )
        for (id in labelIds) findViewById<View>(id).setOnClickListener(this)
        highlightAspectButton(R.id.aspect_default_icon, R.id.aspect_default_label)
    }

    private fun openEditActivity() {
        // Only a non-negative cropImage result moves on. Otherwise the screen stays open and the
        // earlier screens are left alone.
        if (cropView!!.cropImage() >= 0) {
            finishPreviousActivities()
            startActivity(Intent(applicationContext, EditActivity::class.java).putExtra("From_ACropActivity_Cropped", true))
            finish()
        }
    }

    /**
     * If a load is running, this only sets the flag, and loadCropImageSuspend discards the result
     * and leaves for TopActivity when it finishes. Otherwise it reports the failure and leaves at
     * once.
     */
    fun onCropTimeout() {
        shouldShowCrop = false
        if (!isLoadingImage) {
            AppUtils.showToast(
                applicationContext,
                getString(R.string.image_load_failed)
            )
            openTopActivity()
        }
    }

    /**
     * Type 1 sends a GET_CONTENT intent limited to the Google Photos package; any other type uses
     * OPEN_DOCUMENT. Both results come back to onActivityResult as SELECT_FILE.
     */
    private fun selectImageFromGallery() {
        val intent = Intent()
        if (select_gallery_type == 1) {
            intent.action = "android.intent.action.GET_CONTENT"
            intent.type = "image/*"
            intent.setPackage("com.google.android.apps.photos")
        } else {
            intent.action = "android.intent.action.OPEN_DOCUMENT"
            intent.type = "image/*"
        }
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_FILE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CAMERA || requestCode == SELECT_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                // When the result carries no data URI, the "pictureUri" entry of this activity's
                // private preferences is used; these preferences are separate from the default
                // shared preferences read in onCreate.
                selectedImageUri = if (data.data != null) data.data else Uri.parse(getPreferences(MODE_PRIVATE).getString("pictureUri", ""))
                if (selectedImageUri == null) return
                loadImage(selectedImageUri)
            } else if (resultCode == RESULT_CANCELED) {
                openTopActivity()
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * Clears the earlier screens when fromActivity is 1, opens TopActivity with CALL_TOP set, and
     * closes this screen.
     */
    private fun openTopActivity() {
        finishPreviousActivities()
        val intent = Intent(applicationContext, TopActivity::class.java)
        intent.putExtra("CALL_TOP", true)

        startActivity(intent)
        finish()
    }

    /**
     * Sets the reserved ad space to the banner height converted to pixels, then creates an AdView,
     * adds it to the container and loads it.
     */
    private fun setupAdBanner(
        adSpaceLayout: RelativeLayout?,
        adViewContainer: RelativeLayout?,
        adUnitId: String?
    ) {
        val params = adSpaceLayout!!.layoutParams
        params.height = DensityUtils.toPixels(AppUtils.getBannerHeight(applicationContext)).toInt()
        adView = AdView(this)
        adViewContainer!!.addView(adView)
        loadBannerAd(adViewContainer, adUnitId)
    }

    private fun loadBannerAd(adContainer: RelativeLayout?, adUnitId: String?) {
        adsAllowed = AppUtils.isAdAllowed(
            applicationContext,
            System.currentTimeMillis()
        )
        // When ads are not allowed, the AdView stays in the layout with no unit id or size and no
        // request is made.
        if (!adsAllowed) return
        adView?.adUnitId = adUnitId
        adView?.setAdSize(adSize)

        val request = AdRequest.Builder().build()
        adView?.adListener = object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {}
            override fun onAdOpened() {
                adOpenCount++
                adsAllowed = AppUtils.recordAdOpened(
                    applicationContext,
                    System.currentTimeMillis()
                )
                // For example, if the limit resource were 3, the third opening turns ads off
                // whatever recordAdOpened returned, and the following close removes the banner.
                if (adOpenCount >= this@CropActivity.resources.getInteger(R.integer.max_ad_open_count))
                    adsAllowed = false
            }

            override fun onAdClicked() {}
            override fun onAdClosed() {
                if (!adsAllowed) {
                    adView?.removeAllViews()
                    adContainer!!.removeAllViews()
                }
            }
        }
        adView?.loadAd(request)
    }

    /**
     * The container has width 0 before layout, so the screen width is used instead. For example,
     * 1080 px at density 2.625 gives 411 dp for the adaptive banner.
     */
    private val adSize: AdSize
        get() {
            val dm = AppUtils.getDisplayMetrics(this)
            val density = dm.density
            var adWidthPixels = binding.adViewContainer.width.toFloat()
            if (adWidthPixels == 0f) adWidthPixels = dm.widthPixels.toFloat()
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
        }


    /**
     * Saves the URI first so that a later start of type 0 or -1 can reuse it. The try catches only
     * a failure to launch the coroutine; errors inside the load are handled by
     * loadCropImageSuspend.
     */
    private fun loadImage(imageUri: Uri?) {
        if (imageUri == null) return
        saveImageUri(imageUri)
        try {
            cropScope.launch {
                loadCropImageSuspend()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            AppUtils.showToast(applicationContext, getString(R.string.image_load_failed))
        }
    }


    /**
     * A zero width or height is ignored and the previous layout stays. For example, 1080 by 810
     * sets the container to exactly that size and centres its child.
     */
    fun setCropSize(width: Int, height: Int) {
        if (width == 0 || height == 0) return
        val container = cropContainer
        if (container != null) {
            val layoutParams = container.layoutParams
            layoutParams.width = width
            layoutParams.height = height
            container.layoutParams = layoutParams
            container.gravity = android.view.Gravity.CENTER
        }
    }


    // Builds the crop view on the IO dispatcher, then attaches it unless the crop was abandoned meanwhile.
    private suspend fun loadCropImageSuspend() {
        try {
            // The progress bar is shown on Main before the work moves to IO.
            setProgressVisible(true)
            isLoadingImage = true

            withContext(Dispatchers.IO) {
                // asContext is needed here because inside withContext this refers to the coroutine
                // scope, not the activity. The field is read back on Main once withContext
                // returns.
                cropView = CropImageView(asContext(), selectedImageUri)
            }

            // onCropTimeout may have cleared shouldShowCrop while the view was being built. In
            // that case the finished view is released, never attached, and the screen returns to
            // the top one.
            if (!shouldShowCrop) {
                releaseCropView()
                openTopActivity()
            } else {
                // A local copy, because cropView is a mutable property and cannot be smart-cast.
                val cv = cropView
                if (cv != null) {
                    cropContainer?.addView(cv)
                    // The view's float size is truncated to whole pixels for the container.
                    setCropSize(cv.getViewW().toInt(), cv.getViewH().toInt())
                    cv.invalidate()
                }
            }

            isLoadingImage = false
            setProgressVisible(false)

        } catch (e: Exception) {
            // A failed load ends as the timeout does; a cancelled one (the screen is gone) quietly.
            if (e is CancellationException) return
            // The flags are reset before onCropTimeout runs, so it takes its immediate path:
            // toast, then TopActivity.
            isLoadingImage = false
            setProgressVisible(false)
            onCropTimeout()
        }
    }


    /**
     * Setting the field to null makes the done and aspect buttons ignore clicks afterwards.
     */
    private fun releaseCropView() {
        cropView?.release()
        cropView = null
        AppUtils.showToast(applicationContext, getString(R.string.image_load_failed))
    }


    private fun asContext(): Context = this@CropActivity


    /**
     * Aspect branches return early while there is no crop view, so the highlight only changes once
     * an image has loaded. An UninitializedPropertyAccessException is swallowed.
     */
    override fun onClick(v: View) {
        try {
            val id = v.id
            when (id) {
                R.id.crop_done -> if (cropView == null) return else openEditActivity()
                R.id.crop_back -> handleBackPress()

                R.id.aspect_default_icon, R.id.aspect_default_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectDefault)
                    highlightAspectButton(R.id.aspect_default_icon, R.id.aspect_default_label)
                }

                R.id.aspect_option1_icon, R.id.aspect_option1_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption1)
                    highlightAspectButton(R.id.aspect_option1_icon, R.id.aspect_option1_label)
                }

                R.id.aspect_option2_icon, R.id.aspect_option2_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption2)
                    highlightAspectButton(R.id.aspect_option2_icon, R.id.aspect_option2_label)
                }

                R.id.aspect_option3_icon, R.id.aspect_option3_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption3)
                    highlightAspectButton(R.id.aspect_option3_icon, R.id.aspect_option3_label)
                }

                R.id.aspect_option4_icon, R.id.aspect_option4_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption4)
                    highlightAspectButton(R.id.aspect_option4_icon, R.id.aspect_option4_label)
                }

                R.id.aspect_option5_icon, R.id.aspect_option5_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption5)
                    highlightAspectButton(R.id.aspect_option5_icon, R.id.aspect_option5_label)
                }

                R.id.aspect_option6_icon, R.id.aspect_option6_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption6)
                    highlightAspectButton(R.id.aspect_option6_icon, R.id.aspect_option6_label)
                }

                R.id.aspect_option7_icon, R.id.aspect_option7_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption7)
                    highlightAspectButton(R.id.aspect_option7_icon, R.id.aspect_option7_label)
                }

                R.id.aspect_option8_icon, R.id.aspect_option8_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption8)
                    highlightAspectButton(R.id.aspect_option8_icon, R.id.aspect_option8_label)
                }

                R.id.aspect_option9_icon, R.id.aspect_option9_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption9)
                    highlightAspectButton(R.id.aspect_option9_icon, R.id.aspect_option9_label)
                }

                R.id.aspect_option10_icon, R.id.aspect_option10_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption10)
                    highlightAspectButton(R.id.aspect_option10_icon, R.id.aspect_option10_label)
                }

                R.id.aspect_option12_icon, R.id.aspect_option12_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption12)
                    highlightAspectButton(R.id.aspect_option12_icon, R.id.aspect_option12_label)
                }

                R.id.aspect_option11_icon, R.id.aspect_option11_label -> {
                    val cv = cropView ?: return
                    cv.setCropAspect(cv.aspectOption11)
                    highlightAspectButton(R.id.aspect_option11_icon, R.id.aspect_option11_label)
                }
            }
        } catch (_: UninitializedPropertyAccessException) {
        }
    }

    /**
     * Type 0 simply finishes, returning to whatever screen lies beneath, and -1 to 3 go to
     * TopActivity. Any other type returns false, so onKeyDown passes the key on to the default
     * handling.
     */
    private fun handleBackPress(): Boolean {
        when (select_gallery_type) {
            0 -> finish()
            -1, 1, 2, 3 -> openTopActivity()
            else -> return false
        }
        return true
    }

    /**
     * Removes the tint from the previously selected icon and tints only the new icon; labels are
     * never tinted.
     */
    private fun highlightAspectButton(iconId: Int, labelId: Int) {
        try {
            findViewById<ImageView>(lastSelectedAspectId).clearColorFilter()
        } catch (_: NullPointerException) {
        }

        lastSelectedAspectId = iconId
        findViewById<ImageView>(iconId).setColorFilter(ContextCompat.getColor(this, R.color.aspect_selected))
    }

    private fun setProgressVisible(visible: Boolean) {
        binding.cropProgress.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * A null URI means the picker was dismissed.
     */
    private fun onImagePicked(uri: Uri?) {
        if (uri != null) {
            setupAdBanner(binding.cropAdsSpace, binding.adViewContainer, getString(R.string.admob_crop_banner))
            selectedImageUri = uri
            loadImage(selectedImageUri)
        } else {
            openTopActivity()
        }
    }

    /**
     * commit writes synchronously, so the URI is stored before the load is launched. Any failure
     * is ignored and the load still proceeds.
     */
    private fun saveImageUri(imageUri: Uri) {
        try {
            val editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit()
            editor.putString(resources.getString(R.string.pref_key_image_uri), imageUri.toString())
            editor.commit()
        } catch (_: Exception) {
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key is consumed only when handleBackPress handled it.
        if (keyCode == KeyEvent.KEYCODE_BACK && handleBackPress()) return true
        return super.onKeyDown(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores null when nothing has been picked yet, which makes onCreate skip the reload on
        // recreation.
        outState.putString("picked_image_uri", selectedImageUri?.toString())
    }

    override fun onRestart() {
        super.onRestart()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // The crop view is released and the scope cancelled before the container is emptied, so a
        // suspended load cannot resume into a screen being torn down.
        cropView?.release()
        cropScope.cancel()
        cropContainer?.removeAllViews()
        cropContainer = null
        try {
            val root = findViewById<View>(R.id.activity_crop)
            // Any failure while finding or clearing the root is only printed.
            clearViewTree(root)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only requests a collection; the runtime may ignore it.
        System.gc()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Walks the tree depth first, dropping the image, background and listeners of each view. A
     * failure on one view ends only that view's branch, because each recursive call has its own
     * catch.
     */
    private fun clearViewTree(view: View?) {
        try {
            if (view is ImageView) {
                view.setImageDrawable(null)
                view.contentDescription = null
            }
            view!!.background = null
            if (view is ViewGroup) for (i in 0 until view.childCount) clearViewTree(view.getChildAt(i))

            view.setOnClickListener(null)
            view.setOnLongClickListener(null)
            view.setOnKeyListener(null)
        } catch (_: Exception) {
        }
    }


}
