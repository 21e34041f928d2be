/*
 * Carries the web view settings as mutable fields. The String flags stay null until set, while the
 * Boolean, Int and enum settings start with a value because their types cannot hold null.
 */
package com.obvomex.baselibrary.model

import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * The settings of an AMSWebView. The String flags hold "1" (on) or "0" (off); null means the
 * setting was not given and the web view keeps its default for it.
 */
class AMSWebViewModel {
    // "0" hides the web view's own title bar.
    var homeHeader: String? = null
    // "0" hides the page's header, footer or sidebar once it has loaded.
    var showWebsiteHeader: String? = null
    var showWebsiteFooter: String? = null
    var showWebsiteSideBar: String? = null
    // Class names and ids (separated by commas or spaces) of the page elements to hide.
    var elementByClass: String? = null
    var elementById: String? = null
    // "1" shows the page's domain as the title when no other title applies.
    var showDomain: String? = null
    var showBackandForth: String? = null
    var showOption: String? = null
    var enablePinchToZoom: String? = null
    // "0" drops the cookies of earlier sessions (once per process); otherwise they are kept.
    var rememberCookies: String? = null
    /**
     * By default the progress and the site title show, there is no custom title and the custom
     * text is empty.
     */
    var showProgress: Boolean = true
    var showWebSiteTitle: Boolean = true
    var showCustomTitle: Boolean = false
    var customTitle: String = ""
    // Seconds the loader stays up after a page starts loading.
    var progressBarDuration: Int = 2
    /**
     * The title aligns to the start unless set. Swipe refresh is on and contact access is off by
     * default.
     */
    var titleAlignment: AMSViewUtils.TitleTextAlign = AMSViewUtils.TitleTextAlign.START
    var swipeRefresh: Boolean = true
    // Whether the page may use the camera (media capture requests).
    var cameraEnable: Boolean = false
    var contactEnable: Boolean = false
    // True when the model was filled from settings; only then are the colours below applied.
    var newChange: Boolean = false
    /**
     * Each colour is an AMSColorModel, so it can be a plain colour or a gradient.
     */
    var backgroundColor: AMSColorModel? = null
    var borderColor: AMSColorModel? = null
    var iconColor: AMSColorModel? = null
    var textColor: AMSColorModel? = null
}
