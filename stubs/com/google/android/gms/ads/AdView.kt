// Stand-in for the Google Mobile Ads SDK (not served here): a plain grey placeholder of the
// banner's size that, having no ad service to ask, answers every load with a failure.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context) : TextView(context) {
    var adListener: AdListener? = null
    var adUnitId = ""

    init {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.DKGRAY)
    }

    fun setAdSize(size: AdSize) {
        height = (size.height * resources.displayMetrics.density).toInt()
    }

    fun loadAd(request: AdRequest) {
        adListener?.onAdFailedToLoad(LoadAdError(0, "no ad service for unit $adUnitId"))
    }
}
