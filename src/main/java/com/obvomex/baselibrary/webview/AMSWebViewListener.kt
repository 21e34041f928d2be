/*
 * Declares the events AMSWebView sends to the screen that holds it: loading and connectivity,
 * keyboard changes, the title bar button, full screen, new-window links and file picking.
 * AMSWebView calls every one of them except changeWebContentHeight.
 */
package com.obvomex.baselibrary.webview

import android.content.Intent
import com.obvomex.baselibrary.titlebar.AMSTitleBar

/**
 * Events of an AMSWebView, reported to the screen that holds it.
 */
interface AMSWebViewListener {
    // Not reported by AMSWebView (the app ignores it).
    fun changeWebContentHeight(height: Int)

    /**
     * Sent by loadWebUrl and onRefresh when offline, and after a main-page load error while
     * offline.
     */
    fun noInternetTriggered()

    // A new page started loading.
    fun onChangeUrlTriggered(url: String)

    // goBack was asked with no page history left.
    fun onBackPressed()

    /**
     * Sent only when the keyboard state changes, not on every layout.
     */
    fun onKeyboardShow()

    fun onKeyboarddHide()

    fun onLeftButtonClicked(leftButtonType: AMSTitleBar.LeftButtonType)

    // The page went to full screen (e.g. a video) and back.
    fun onShowCustomApp()

    fun onHideCustomApp()

    // A link asked for a new window; the holder opens the url as a new screen.
    fun onRedirectFragment(url: String)

    // The page asked for a file; the result goes back through AMSWebView.onActivityResult.
    fun onStartFilePickerActivity(intent: Intent?, requestCode: Int)
}
