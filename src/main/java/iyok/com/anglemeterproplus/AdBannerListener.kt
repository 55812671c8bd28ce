/*
 * Logs each banner ad callback under the "AdMob" tag: debug level for loaded, opened, clicked and
 * closed, and error level for load failures. It changes no state.
 */
package iyok.com.anglemeterproplus

import android.util.Log
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError

class AdBannerListener : AdListener() {
    override fun onAdLoaded() {
        Log.d("AdMob", "Banner Ad Loaded")
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        // The failure line carries both the error's message and its numeric code.
        Log.e("AdMob", "Banner Ad Failed to Load: ${error.message} (Code: ${error.code})")
    }

    override fun onAdOpened() {
        Log.d("AdMob", "Banner Ad Opened")
    }

    override fun onAdClicked() {
        Log.d("AdMob", "Banner Ad Clicked")
    }

    override fun onAdClosed() {
        Log.d("AdMob", "Banner Ad Closed")
    }
}
