package common

import android.content.Context
import android.content.SharedPreferences
import android.util.DisplayMetrics
import android.widget.Toast

import androidx.preference.PreferenceManager

import app.website.addquick.blurandmosaic.R

/**
 * Shared helpers and the values the screens keep in the default preferences: screen size, banner
 * heights (dp), gallery type, the ad-open time rule and the first-start flags.
 */
object AppUtils {
    /** After an ad was opened, banners stay off for this long. */
    private const val AD_PAUSE_MILLIS = 30 * 60 * 1000L
    private const val DEFAULT_BANNER_HEIGHT = 50f
    private const val AD_SPACE_MARGIN = 22f

    private fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    fun getDisplayMetrics(context: Context): DisplayMetrics = context.resources.displayMetrics

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    fun saveScreenDimensions(context: Context, width: Int, height: Int) {
        prefs(context).edit()
            .putInt(context.getString(R.string.pref_key_screen_width), width)
            .putInt(context.getString(R.string.pref_key_screen_height), height)
            .apply()
    }

    fun saveScreenSizeDefault(context: Context) {
        val metrics = getDisplayMetrics(context)
        saveScreenDimensions(context, metrics.widthPixels, metrics.heightPixels)
    }

    fun getScreenWidth(context: Context): Int =
        prefs(context).getInt(context.getString(R.string.pref_key_screen_width), getDisplayMetrics(context).widthPixels)

    fun getScreenHeight(context: Context): Int =
        prefs(context).getInt(context.getString(R.string.pref_key_screen_height), getDisplayMetrics(context).heightPixels)

    fun setBannerHeights(context: Context, adSpaceHeight: Float, bannerHeight: Float) {
        prefs(context).edit()
            .putFloat(context.getString(R.string.pref_key_ad_space_height), adSpaceHeight)
            .putFloat(context.getString(R.string.pref_key_banner_height), bannerHeight)
            .apply()
    }

    @JvmStatic
    fun getAdSpaceHeight(context: Context): Float =
        prefs(context).getFloat(context.getString(R.string.pref_key_ad_space_height), DEFAULT_BANNER_HEIGHT + AD_SPACE_MARGIN)

    @JvmStatic
    fun getBannerHeight(context: Context): Float =
        prefs(context).getFloat(context.getString(R.string.pref_key_banner_height), DEFAULT_BANNER_HEIGHT)

    /** 0 the album, 1 the Photos app, 2 documents, 3 the photo picker. */
    fun getGalleryType(context: Context): Int =
        prefs(context).getInt(context.getString(R.string.pref_key_gallery_type), 0)

    fun setGalleryType(context: Context, type: Int) {
        prefs(context).edit().putInt(context.getString(R.string.pref_key_gallery_type), type).apply()
    }

    /** Ads show unless one was opened within the last AD_PAUSE_MILLIS. */
    @JvmStatic
    fun isAdAllowed(context: Context, now: Long): Boolean =
        now - prefs(context).getLong(context.getString(R.string.pref_key_last_ad_open), 0L) >= AD_PAUSE_MILLIS

    /** Returns whether ads stay on after this open, then stores its time. */
    @JvmStatic
    fun recordAdOpened(context: Context, now: Long): Boolean {
        val allowed = isAdAllowed(context, now)
        prefs(context).edit().putLong(context.getString(R.string.pref_key_last_ad_open), now).apply()
        return allowed
    }

    /** Whether the first-launch step has run. */
    fun isFirstLaunch(context: Context): Boolean =
        prefs(context).getBoolean(context.getString(R.string.pref_key_first_launch), false)

    /** Stores the default screen size, which TopActivity has not measured yet, and records the step. */
    fun showFirstLaunchScreen(context: Context) {
        saveScreenSizeDefault(context)
        prefs(context).edit().putBoolean(context.getString(R.string.pref_key_first_launch), true).apply()
    }

    /** 0 on the app's first start, 1 on every later one. */
    fun getPrepareDelayFlag(context: Context): Int {
        val key = context.getString(R.string.pref_key_prepare_delay)
        val flag = prefs(context).getInt(key, 0)
        if (flag == 0) prefs(context).edit().putInt(key, 1).apply()
        return flag
    }
}
