/*
 * Builds a web page screen in code: a column of title bar, border line, top ad slot, a
 * pull-to-refresh WebView with a centred loader, and a bottom ad slot. A black full-screen holder
 * lies over the whole column. Assigning config applies the site settings (title bar, zoom,
 * cookies, refresh, loader) at once, and loadWebUrl, onRefresh and goBack drive the page. The
 * inner PageClient and ChromeClient classes turn WebView events into loader, title and
 * hiding-script updates and into AMSWebViewListener calls. File picker and location requests are
 * kept in fields until the host activity returns the results through onActivityResult and
 * locationCallback.
 */
package com.obvomex.baselibrary.webview

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Message
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvomex.baselibrary.model.AMSWebViewModel
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener
import com.obvomex.baselibrary.utils.AMSViewUtils
import com.obvomex.baselibrary.utils.CommonUtils
import org.json.JSONArray

/**
 * A web page screen: a title bar, an optional top and bottom ad slot, and a WebView inside a
 * pull-to-refresh layout with a loader over it. `config` applies the site's web view settings;
 * events go to the AMSWebViewListener.
 */
class AMSWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    companion object {
        // Request code of the file picker started through onStartFilePickerActivity.
        const val FILE_PICKER_REQUEST_CODE = 1001

        // Request code of the location permission request; the host activity hands the result
        // to locationCallback.
        const val LOCATION_REQUEST_CODE = 54

        // Page parts hidden by showWebsiteHeader/Footer/SideBar == "0". Headers and footers inside
        // an article (a post's own title block) are kept.
        private const val HEADER_SELECTORS =
            "header:not(article header), #header, .site-header, #masthead"
        private const val FOOTER_SELECTORS =
            "footer:not(article footer), #footer, .site-footer, #colophon"
        private const val SIDEBAR_SELECTORS = "aside, #sidebar, .sidebar, #secondary, .widget-area"

        // Cookies of earlier sessions are dropped once per process when they are not remembered.
        private var oldCookiesCleared = false
    }

    private val titleBar = AMSTitleBar(context)
    private val borderLine = View(context)
    private val swipeLayout = SwipeRefreshLayout(context)
    private val webView = WebView(context)
    private val loader = ProgressBar(context)
    /**
     * Covers the whole view in black and holds the page's full-screen view between
     * onShowCustomView and onHideCustomView.
     */
    private val fullScreenHolder = FrameLayout(context)

    /**
     * Public so that the holder can fill and show them; this class only sets them to GONE when it
     * is built.
     */
    val topAdView = LinearLayout(context)
    val bottomAdView = LinearLayout(context)

    private var listener: AMSWebViewListener? = null
    /**
     * Kept even when offline, so onRefresh can retry it while the WebView has no url yet.
     */
    private var lastRequestedUrl: String? = null
    /**
     * Set by onReceivedTitle and cleared on every page start, so an old page's title never labels
     * a new page.
     */
    private var pageTitle: String? = null
    /**
     * At most one answer is pending; a new chooser request answers the old one with null first.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private var geoOrigin: String? = null
    private var geoCallback: GeolocationPermissions.Callback? = null
    private var customView: View? = null
    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * The last reported keyboard state, so the listener hears only about changes.
     */
    private var keyboardShown = false
    /**
     * Posted by showLoader for progressBarDuration seconds. It is removed before each new post and
     * on detach, so an old timer cannot hide the loader during a later load.
     */
    private val hideLoader = Runnable { loader.visibility = View.GONE }

    var leftButton: AMSTitleBar.LeftButtonType = AMSTitleBar.LeftButtonType.BACK
        set(value) {
            field = value
            titleBar.setLeftButton(value)
            // Styles the title views again after the button changes, so they keep the colours and
            // alignment from config.
            styleTitleBar()
        }

    /**
     * Assigning runs applyConfig at once; showLoader, hidingScript and onPageFinished also read
     * config each time they run.
     */
    var config: AMSWebViewModel = AMSWebViewModel()
        set(value) {
            field = value
            applyConfig()
        }

    val webViewCurrentUrl: String?
        get() = webView.url

    /**
     * A keyboard opening or closing changes the layout, so every global layout triggers an IME
     * insets check. The listener is added on attach and removed on detach.
     */
    private val keyboardWatcher = ViewTreeObserver.OnGlobalLayoutListener { checkKeyboard() }

    init {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.addView(titleBar, LinearLayout.LayoutParams(MATCH, WRAP))
        borderLine.visibility = View.GONE
        column.addView(borderLine, LinearLayout.LayoutParams(MATCH, dp(1f)))
        for (slot in listOf(topAdView, bottomAdView)) {
            slot.orientation = LinearLayout.VERTICAL
            slot.gravity = Gravity.CENTER_HORIZONTAL
            slot.visibility = View.GONE
        }
        column.addView(topAdView, LinearLayout.LayoutParams(MATCH, WRAP))
        val pageArea = FrameLayout(context)
        swipeLayout.addView(webView, ViewGroup.LayoutParams(MATCH, MATCH))
        pageArea.addView(swipeLayout, LayoutParams(MATCH, MATCH))
        loader.visibility = View.GONE
        pageArea.addView(loader, LayoutParams(WRAP, WRAP, Gravity.CENTER))
        // Height 0 with weight 1 lets the page area take whatever height the title bar and both ad
        // slots leave.
        column.addView(pageArea, LinearLayout.LayoutParams(MATCH, 0, 1f))
        column.addView(bottomAdView, LinearLayout.LayoutParams(MATCH, WRAP))
        addView(column, LayoutParams(MATCH, MATCH))
        fullScreenHolder.setBackgroundColor(Color.BLACK)
        fullScreenHolder.visibility = View.GONE
        // Added after the column, so it draws on top of it when visible.
        addView(fullScreenHolder, LayoutParams(MATCH, MATCH))

        titleBar.setLeftButton(leftButton)
        titleBar.setTitleBarListener(object : AMSTitleBarListener {
            override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
                listener?.onLeftButtonClicked(leftButton)
            }
        })

        val settings = webView.settings
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        // Links that ask for a new window reach onCreateWindow and open as a new screen.
        settings.setSupportMultipleWindows(true)
        settings.javaScriptCanOpenWindowsAutomatically = true
        webView.webViewClient = PageClient()
        webView.webChromeClient = ChromeClient()
        swipeLayout.setOnRefreshListener { onRefresh() }
        // The setter does not run for the initial value, so the default model is applied here.
        applyConfig()
    }

    fun onSetWebViewListener(listener: AMSWebViewListener) {
        this.listener = listener
    }

    /**
     * Loads url; offline, it reports noInternetTriggered instead and keeps the url for onRefresh.
     */
    fun loadWebUrl(url: String) {
        // Stored before the online check, so a url asked for while offline is the one onRefresh
        // retries.
        lastRequestedUrl = url
        if (!isOnline()) {
            listener?.noInternetTriggered()
            return
        }
        showLoader()
        webView.loadUrl(url)
    }

    fun canGoBack(): Boolean = webView.canGoBack()

    /**
     * Steps back in the page history; with none left it reports onBackPressed.
     */
    fun goBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            listener?.onBackPressed()
        }
    }

    /**
     * Reloads the page (or loads the last asked url if none has loaded yet).
     */
    fun onRefresh() {
        if (!isOnline()) {
            // Offline, no load will finish and stop the spinner, so it is stopped here.
            swipeLayout.isRefreshing = false
            listener?.noInternetTriggered()
            return
        }
        // With nothing loaded yet there is nothing to reload, so the last requested url is loaded;
        // if there is none, only the spinner stops.
        if (webView.url.isNullOrEmpty()) {
            val url = lastRequestedUrl
            if (url != null) loadWebUrl(url) else swipeLayout.isRefreshing = false
        } else {
            showLoader()
            webView.reload()
        }
    }

    fun onPause() {
        webView.onPause()
    }

    fun onResume() {
        webView.onResume()
    }

    fun onStart() {
        webView.onResume()
    }

    fun onStop() {
        webView.onPause()
        // Cookies are written to storage unless the settings drop them with "0".
        if (config.rememberCookies != "0") {
            CookieManager.getInstance().flush()
        }
    }

    /**
     * Hands a file picker result to the page that asked for it; other request codes are ignored.
     * (View declares a hidden method of this name in the android-all classes compiled against.)
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_PICKER_REQUEST_CODE) return
        val callback = filePathCallback ?: return
        // Cleared before the callback is called, so each chooser request is answered exactly once.
        filePathCallback = null
        callback.onReceiveValue(AMSViewUtils.pickedFiles(resultCode, data))
    }

    /**
     * Answers the page's pending location request with the permission result.
     */
    fun locationCallback(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        // Other request codes, and results with no prompt waiting, are ignored.
        if (requestCode != LOCATION_REQUEST_CODE) return
        val callback = geoCallback ?: return
        // Granted when either the fine or the coarse permission was given. Passing false for
        // retain means the origin is asked again next time.
        val granted = grantResults.any { it == PackageManager.PERMISSION_GRANTED }
        callback.invoke(geoOrigin, granted, false)
        geoCallback = null
        geoOrigin = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        viewTreeObserver.addOnGlobalLayoutListener(keyboardWatcher)
    }

    override fun onDetachedFromWindow() {
        viewTreeObserver.removeOnGlobalLayoutListener(keyboardWatcher)
        // Stops a pending loader timer from firing after the view has left the window.
        removeCallbacks(hideLoader)
        super.onDetachedFromWindow()
    }

    private fun applyConfig() {
        val model = config
        // "0" hides the title bar; any other value shows it.
        titleBar.visibility = if (model.homeHeader == "0") View.GONE else View.VISIBLE
        // Zoom is on only for "1", and even then the on-screen zoom buttons stay off, so pinching
        // is the only way to zoom.
        val zoom = model.enablePinchToZoom == "1"
        webView.settings.setSupportZoom(zoom)
        webView.settings.builtInZoomControls = zoom
        webView.settings.displayZoomControls = false
        try {
            val cookies = CookieManager.getInstance()
            cookies.setAcceptCookie(true)
            // The flag lives in the companion object, so this happens once per process. Later
            // views and later config assignments leave the cookies of this session alone.
            if (model.rememberCookies == "0" && !oldCookiesCleared) {
                oldCookiesCleared = true
                cookies.removeAllCookies(null)
            }
        } catch (e: Exception) {
            // A failure is logged, and the remaining settings are still applied.
            CommonUtils.showException(e)
        }
        swipeLayout.isEnabled = model.swipeRefresh
        // Turning progress off also cancels a pending hide timer and hides a loader that is
        // already showing.
        if (!model.showProgress) {
            removeCallbacks(hideLoader)
            loader.visibility = View.GONE
        }
        styleTitleBar()
        // While nothing has loaded yet, the requested url stands in for the domain title.
        updateTitle(webView.url ?: lastRequestedUrl)
    }

    /**
     * Colours the title bar from the model (only when it came from settings) and aligns its text.
     */
    private fun styleTitleBar() {
        val model = config
        if (model.newChange) {
            AMSViewUtils.getDrawable(model.backgroundColor)?.let { titleBar.background = it }
            // Once a border colour is given, the line is shown; this method never hides it again.
            if (model.borderColor != null) {
                borderLine.setBackgroundColor(AMSViewUtils.getColor(model.borderColor, Color.TRANSPARENT))
                borderLine.visibility = View.VISIBLE
            }
        }
        styleTitleViews(titleBar)
    }

    /**
     * Walks the title bar's view tree. Text views, buttons included, get the text colour and the
     * alignment; image views get the icon tint; groups are searched recursively. The alignment
     * applies even when newChange is false.
     */
    private fun styleTitleViews(view: View) {
        val model = config
        when (view) {
            is TextView -> {
                if (model.newChange && model.textColor != null) {
                    view.setTextColor(AMSViewUtils.getColor(model.textColor, view.currentTextColor))
                }
                view.gravity = if (model.titleAlignment == AMSViewUtils.TitleTextAlign.CENTER) {
                    Gravity.CENTER
                } else {
                    Gravity.START or Gravity.CENTER_VERTICAL
                }
            }
            is ImageView -> {
                if (model.newChange && model.iconColor != null) {
                    view.setColorFilter(AMSViewUtils.getColor(model.iconColor, Color.BLACK))
                }
            }
            is ViewGroup -> for (i in 0 until view.childCount) styleTitleViews(view.getChildAt(i))
        }
    }

    /**
     * The custom title when set, else the page's own title, else its domain when asked for.
     */
    private fun updateTitle(url: String?) {
        val model = config
        val heading = when {
            // The custom title wins over the page title, which wins over the domain; the domain is
            // the url's host alone, without scheme or path.
            model.showCustomTitle && model.customTitle.isNotEmpty() -> model.customTitle
            model.showWebSiteTitle && !pageTitle.isNullOrEmpty() -> pageTitle!!
            // A url with no host, such as about:blank, gives an empty heading.
            model.showDomain == "1" && url != null -> Uri.parse(url).host ?: ""
            else -> ""
        }
        titleBar.setTitleBarHeading(heading)
    }

    private fun showLoader() {
        // An earlier timer is cancelled first, so each load gets its full duration.
        removeCallbacks(hideLoader)
        if (!config.showProgress) {
            loader.visibility = View.GONE
            return
        }
        loader.visibility = View.VISIBLE
        // With progressBarDuration 3, the loader hides 3000 ms after the load starts, even if the
        // page is still loading; with 0 or less it stays until onPageFinished.
        if (config.progressBarDuration > 0) {
            postDelayed(hideLoader, config.progressBarDuration * 1000L)
        }
    }

    /**
     * The script that hides the page parts the settings ask to hide, or null when none is.
     */
    private fun hidingScript(): String? {
        val model = config
        val selectors = JSONArray()
        // Each group adds one comma-joined selector string, and the script joins the array into a
        // single querySelectorAll list.
        if (model.showWebsiteHeader == "0") selectors.put(HEADER_SELECTORS)
        if (model.showWebsiteFooter == "0") selectors.put(FOOTER_SELECTORS)
        if (model.showWebsiteSideBar == "0") selectors.put(SIDEBAR_SELECTORS)
        // The free-text class and id settings go in as JSON arrays, so any quotes in them are
        // escaped inside the script text.
        val classes = JSONArray(names(model.elementByClass))
        val ids = JSONArray(names(model.elementById))
        // Returns null when nothing is to be hidden, so onPageFinished then runs no script.
        if (selectors.length() == 0 && classes.length() == 0 && ids.length() == 0) return null
        // The script sets display none with priority important, so page styles cannot bring the
        // parts back, and it skips ids that are not found.
        return "(function(){" +
            "function hide(e){if(e){e.style.setProperty('display','none','important');}}" +
            "var sel=$selectors.join(',');" +
            "if(sel){Array.prototype.forEach.call(document.querySelectorAll(sel),hide);}" +
            "$classes.forEach(function(c){Array.prototype.forEach.call(document.getElementsByClassName(c),hide);});" +
            "$ids.forEach(function(i){hide(document.getElementById(i));});" +
            "})();"
    }

    /**
     * Splits on commas, spaces, newlines and tabs, and strips a leading dot and then a leading
     * hash. ".promo, #top\tbanner" gives [promo, top, banner]; null or blank input gives an empty
     * list.
     */
    private fun names(list: String?): List<String> =
        list?.split(',', ' ', '\n', '\t')?.map { it.trim().removePrefix(".").removePrefix("#") }
            ?.filter { it.isNotEmpty() } ?: emptyList()

    /**
     * Reports the keyboard (IME) opening or closing.
     */
    private fun checkKeyboard() {
        // Returns when no insets are available yet, such as before attach, and leaves the state
        // unchanged.
        val shown = ViewCompat.getRootWindowInsets(this)?.isVisible(WindowInsetsCompat.Type.ime()) ?: return
        if (shown == keyboardShown) return
        keyboardShown = shown
        if (shown) listener?.onKeyboardShow() else listener?.onKeyboarddHide()
    }

    private fun isOnline(): Boolean {
        val manager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        val network = manager.activeNetwork ?: return false
        val capabilities = manager.getNetworkCapabilities(network) ?: return false
        // Other transports on their own, such as Bluetooth or a VPN alone, count as offline, as
        // does a missing service or network.
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * Unwraps ContextWrapper layers to reach the Activity that the permission request needs;
     * returns null when there is none.
     */
    private fun findActivity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    /**
     * Rounds down: 1 dp at density 2.75 gives 2 px.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density).toInt()

    private inner class PageClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val uri = request.url
            // Returning false lets the WebView load web and in-page schemes itself; a null scheme
            // also stays in the page.
            when (uri.scheme) {
                "http", "https", "about", "data", "blob", "file", "javascript", null -> return false
            }
            // mailto:, tel: and the like go to the app that handles them.
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the start work when the context is not an Activity.
                context.startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                CommonUtils.showException(e)
            }
            // Returns true even when no app handled the url, so the WebView never tries to load it
            // itself.
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            // Cleared before updateTitle, so the heading falls back to the custom title or the
            // domain until the new page's title arrives.
            pageTitle = null
            showLoader()
            updateTitle(url)
            listener?.onChangeUrlTriggered(url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            swipeLayout.isRefreshing = false
            // When a duration is set, only the timer hides the loader, so a page that finishes
            // early keeps the loader for the full duration.
            if (config.progressBarDuration <= 0) {
                removeCallbacks(hideLoader)
                loader.visibility = View.GONE
            }
            // Runs after every finished load, so the hidden parts are hidden again after each
            // navigation; elements the page adds later are not covered.
            hidingScript()?.let { view.evaluateJavascript(it, null) }
            updateTitle(url)
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Errors in sub-resources are ignored. A failed main page stops the spinner, and it
            // reports no internet only when the device has no network.
            if (request.isForMainFrame) {
                swipeLayout.isRefreshing = false
                if (!isOnline()) listener?.noInternetTriggered()
            }
        }
    }

    private inner class ChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String?) {
            super.onReceivedTitle(view, title)
            pageTitle = title
            updateTitle(view.url)
        }

        override fun onShowFileChooser(
            webView: WebView,
            callback: ValueCallback<Array<Uri>>,
            params: FileChooserParams?
        ): Boolean {
            val target = listener
            // With no listener, no picker can be started, so the page gets null at once; returning
            // true tells the WebView the request is taken.
            if (target == null) {
                callback.onReceiveValue(null)
                return true
            }
            // An older pending request is answered with null first, so it is not left unanswered.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = callback
            target.onStartFilePickerActivity(AMSViewUtils.fileChooserIntent(params), FILE_PICKER_REQUEST_CODE)
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(
            origin: String?,
            callback: GeolocationPermissions.Callback
        ) {
            // If the fine location permission is already held, the page is allowed at once,
            // without remembering the choice.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            ) {
                callback.invoke(origin, true, false)
                return
            }
            val activity = findActivity()
            if (activity == null) {
                callback.invoke(origin, false, false)
                return
            }
            // Kept until locationCallback hands over the user's answer.
            geoOrigin = origin
            geoCallback = callback
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                LOCATION_REQUEST_CODE
            )
        }

        // The page may use the camera only when the settings allow it and the app holds the
        // permission.
        override fun onPermissionRequest(request: PermissionRequest) {
            val camera = PermissionRequest.RESOURCE_VIDEO_CAPTURE
            if (config.cameraEnable && request.resources.contains(camera) &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
            ) {
                // Only video capture is granted, even when the page asked for more resources.
                request.grant(arrayOf(camera))
            } else {
                request.deny()
            }
        }

        /**
         * A link that asks for a new window (target="_blank") opens as a new screen through
         * onRedirectFragment; no window is made.
         */
        override fun onCreateWindow(
            view: WebView,
            isDialog: Boolean,
            isUserGesture: Boolean,
            resultMsg: Message?
        ): Boolean {
            // The link comes from the element last touched; only an anchor with an http or https
            // url opens a screen.
            val hit = view.hitTestResult
            val link = hit?.extra
            if (hit?.type == WebView.HitTestResult.SRC_ANCHOR_TYPE && URLUtil.isNetworkUrl(link)) {
                listener?.onRedirectFragment(link!!)
            }
            // Returning false tells the WebView that no window was created, so resultMsg is never
            // sent.
            return false
        }

        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            // Only one full-screen view is allowed at a time; a second request is dismissed at
            // once through its own callback.
            if (customView != null) {
                callback.onCustomViewHidden()
                return
            }
            customView = view
            customViewCallback = callback
            fullScreenHolder.addView(view, LayoutParams(MATCH, MATCH))
            fullScreenHolder.visibility = View.VISIBLE
            listener?.onShowCustomApp()
        }

        override fun onHideCustomView() {
            // Does nothing when no full-screen view is shown.
            val view = customView ?: return
            fullScreenHolder.removeView(view)
            fullScreenHolder.visibility = View.GONE
            customView = null
            // The callback is told after the view is removed, and then cleared so it runs only
            // once.
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
            listener?.onHideCustomApp()
        }
    }
}

/**
 * File-level shorthands for the layout sizes used to build the view tree.
 */
private const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
private const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
