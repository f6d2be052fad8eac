package ads

import android.content.Context

import com.google.android.gms.ads.MobileAds

/**
 * Initializes the ads SDK, then runs the callback.
 */
object AdInitializer {
    fun initialize(context: Context, onDone: () -> Unit) {
        MobileAds.initialize(context) { onDone() }
    }
}
