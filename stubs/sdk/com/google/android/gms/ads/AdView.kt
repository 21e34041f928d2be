// Stand-in for the Google Mobile Ads SDK's banner view, which is not rebuilt here. It has only what
// app.eltavia.android.ads.AdClassView calls, and instead of fetching an ad it shows a placeholder
// banner with the text "Ad: <unit id>".
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

class AdView(context: Context) : TextView(context) {

    var adUnitId: String = ""

    init {
        gravity = Gravity.CENTER
        setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE))
        setTextColor(Color.rgb(0x33, 0x33, 0x33))
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }

    /** Shows the placeholder banner of adUnitId. */
    fun loadAd(request: AdRequest) {
        // Ignores request and skips the SDK's check that ad size and unit id are set.
        text = "Ad: $adUnitId"
    }
}
