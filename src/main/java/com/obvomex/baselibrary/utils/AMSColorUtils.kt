/*
 * Holds the theme as process-wide mutable state. Views read the colours and font once, when they
 * are built, so set them before inflating any view. AMSTitleBar and AMSSideMenu read titleHeight
 * again on every measure. Null models make those views fall back to a white background and black
 * text.
 */
package com.obvomex.baselibrary.utils

import com.obvomex.baselibrary.model.AMSColorModel

/**
 * The theme the app hands to the library; the library views read their colours from here.
 */
object AMSColorUtils {
    var titleBackColorValue: AMSColorModel? = null
    var primaryColor: AMSColorModel? = null
    var bottomBackgroundColor: AMSColorModel? = null
    var secondaryColor: AMSColorModel? = null
    var buttonCustomTextColor: AMSColorModel? = null
    var buttonCustomBackgroundColor: AMSColorModel? = null
    var buttonTextSize: Float = 16f
    var titleFontName: String = ""
    // A font resource id; 0 means the default typeface.
    var buttonTextFont: Int = 0
    // Title bar height in pixels; 0 or less keeps the layout's own height.
    var titleHeight: Float = 0f
}
