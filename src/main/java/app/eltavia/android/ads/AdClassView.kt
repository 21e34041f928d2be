/*
 * Builds a Mobile Ads AdView at run time, places it in one of two LinearLayout slots supplied by
 * the caller, and then requests an ad for it.
 */
package app.eltavia.android.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import app.eltavia.android.base.utils.AMSUtils

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

/**
 * Puts a banner of one ad unit into a screen's ad slot.
 */
class AdClassView {

    /**
     * adPosition "top" (any case) uses topAdView; any other value uses bottomAdView. The chosen
     * slot is emptied, gets the banner and becomes visible; the other slot is left as it is.
     */
    fun AdInitalize(
        context: Context,
        adUnitId: String,
        adPosition: String,
        topAdView: LinearLayout,
        bottomAdView: LinearLayout
    ) {
        try {
            // Trimming before the case-blind compare lets " Top " pick the top slot, while
            // "bottom", "left" or a misspelling all fall to the bottom slot.
            val container = if (adPosition.trim().equals("top", ignoreCase = true)) topAdView else bottomAdView
            val adView = AdView(context)
            adView.adUnitId = adUnitId
            // Clearing first means a second call for the same slot replaces the banner instead of
            // stacking two.
            container.removeAllViews()
            container.addView(
                adView,
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            container.visibility = View.VISIBLE
            adView.loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            // An Exception thrown while building, attaching or loading is only logged and is not
            // passed on to the caller.
            AMSUtils.showException(e)
        }
    }
}
