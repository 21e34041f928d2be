/*
 * A clickable, centred text view that createButtonView styles from the shared values in
 * AMSColorUtils. Those values are read when the method is called, so they must be set first, and
 * calling it again restyles the view.
 */
package com.obvomex.baselibrary.button

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import com.obvomex.baselibrary.utils.AMSColorUtils
import com.obvomex.baselibrary.utils.AMSViewUtils
import com.obvomex.baselibrary.utils.CommonUtils

/**
 * A button in the app's button style (AMSColorUtils: background, text colour, text size and
 * font). Clicks are set with setOnClickListener.
 */
class AMSButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Shows text on a button styled from the current theme.
     */
    fun createButtonView(text: String) {
        this.text = text
        gravity = Gravity.CENTER
        isClickable = true
        isFocusable = true
        val density = resources.displayMetrics.density
        // Padding is 16dp horizontally and 12dp vertically; at density 3 that is 48px and 36px.
        val padH = (16 * density).toInt()
        val padV = (12 * density).toInt()
        setPadding(padH, padV, padH, padV)
        background = AMSViewUtils.getDrawable(AMSColorUtils.buttonCustomBackgroundColor, 8 * density)
        setTextColor(AMSViewUtils.getColor(AMSColorUtils.buttonCustomTextColor, Color.BLACK))
        // A size of 0 or less keeps the view's current text size.
        if (AMSColorUtils.buttonTextSize > 0f) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, AMSColorUtils.buttonTextSize)
        }
        // A font id of 0 means no font. A failed lookup is reported, and the current typeface
        // stays.
        if (AMSColorUtils.buttonTextFont != 0) {
            try {
                ResourcesCompat.getFont(context, AMSColorUtils.buttonTextFont)?.let { typeface = it }
            } catch (e: Exception) {
                CommonUtils.showException(e)
            }
        }
    }
}
