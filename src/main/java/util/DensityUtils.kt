package util

import android.content.res.Resources

/**
 * Converts density-independent pixels to pixels at the display's density.
 */
object DensityUtils {
    @JvmStatic
    fun toPixels(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
