/*
 * Shows one configured chat either inside a lazily made WebView or through the Zendesk or Intercom
 * SDK screens. setChatConfig and setChatEventsListener only store state that initChat and
 * initLauncher read later, so they must be called first; with no config, initChat only reports an
 * error. Every missing value and every caught exception goes to the listener's onErrorReceived. A
 * file request from the web page is parked in filePathCallback by the chrome client and started
 * through the listener. It is then answered by onActivityResult, or cancelled by onBackPressed or
 * by a newer request.
 */
package com.obvomex.chatlibrary

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.TextView
import com.obvomex.baselibrary.utils.AMSColorUtils
import com.obvomex.baselibrary.utils.AMSViewUtils
import io.intercom.android.sdk.Intercom
import zendesk.chat.Chat
import zendesk.chat.ChatEngine
import zendesk.messaging.MessagingActivity

/**
 * The chat view: web chats (a chat page, an embed script, LiveChat) show in its WebView; Zendesk
 * and Intercom open their SDK's own chat screen.
 */
class AMSChatViewImpl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), AMSChatView {

    companion object {
        // Request code of the file picker started through onStartFilePickerActivity.
        const val FILE_PICKER_REQUEST_CODE = 1002
    }

    /**
     * Read by initChat and initLauncher; it stays null until setChatConfig runs.
     */
    private var chatValue: AMSChatValue? = null
    /**
     * Optional: all error reports and the file picker start go through it. Without it, errors are
     * dropped and file requests are cancelled at once.
     */
    private var listener: AMSChatListener? = null
    /**
     * The web page's pending file request. At most one is held, and one that is replaced or
     * dropped is first answered with null.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Lets onBackPressed check for a WebView without touching the lazy delegate, which would
     * create the WebView and attach it.
     */
    private var webViewCreated = false

    // Made on first use: a view made only for the Intercom launcher needs no WebView.
    private val webView: WebView by lazy {
        // Set inside the initializer, so it becomes true only once the WebView really exists.
        webViewCreated = true
        val view = WebView(context)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        // ChatPageClient reports main-frame load errors; ChatChromeClient handles the page's file
        // inputs.
        view.webViewClient = ChatPageClient()
        view.webChromeClient = ChatChromeClient()
        // The first access to webView also adds it to this layout, filling it.
        addView(view, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        view
    }

    override fun setChatConfig(value: AMSChatValue) {
        chatValue = value
    }

    override fun setChatEventsListener(listener: AMSChatListener) {
        this.listener = listener
    }

    override fun initChat(context: Context, activity: Activity) {
        // Copied to a local so the smart cast to non-null holds through the whole when.
        val value = chatValue
        if (value == null) {
            listener?.onErrorReceived("No chat is configured")
            return
        }
        try {
            when (value.chatType) {
                AMSChatUtils.ChatType.WEBVIEW -> {
                    val url = usable(value.chatUrl) ?: return fail("The chat address is missing")
                    webView.loadUrl(if (URLUtil.isNetworkUrl(url)) url else "https://$url")
                }
                AMSChatUtils.ChatType.CUSTOM_SCRIPT -> {
                    val script = usable(value.chatScript) ?: return fail("The chat script is missing")
                    // The script is wrapped by scriptPage and loaded as inline HTML, not fetched
                    // from a URL.
                    webView.loadDataWithBaseURL(null, scriptPage(script), "text/html", "UTF-8", null)
                }
                AMSChatUtils.ChatType.LIVE_CHAT -> {
                    val licence = usable(value.chatLicenceId) ?: return fail("The LiveChat licence id is missing")
                    // The licence id is URL-encoded before it fills the page address template from
                    // resources.
                    webView.loadUrl(context.getString(R.string.ams_live_chat_page_url, Uri.encode(licence)))
                }
                AMSChatUtils.ChatType.ZENDESK_CHAT -> {
                    val key = usable(value.chatAccountKey) ?: return fail("The Zendesk account key is missing")
                    // The SDK is initialised with the account key on every call, before its
                    // messaging activity opens over activity.
                    Chat.INSTANCE.init(context, key)
                    MessagingActivity.builder().withEngines(ChatEngine.engine()).show(activity)
                }
                AMSChatUtils.ChatType.INTERCOM_CHAT -> {
                    val appId = usable(value.chatAppId)
                    val apiKey = usable(value.chatApiKey)
                    // Both values are required; either one missing gives the same combined error.
                    if (appId == null || apiKey == null) return fail("The Intercom app id or key is missing")
                    // initialize takes the API key before the app id, the reverse of the config
                    // fields' order, and runs again on each call before the messenger is shown.
                    Intercom.initialize(activity.application, apiKey, appId)
                    Intercom.client().displayMessenger()
                }
            }
        } catch (e: Exception) {
            // Any SDK or WebView exception is logged through showException and passed on as its
            // message, which may be null.
            AMSChatUtils.showException(e)
            listener?.onErrorReceived(e.message)
        }
    }

    /**
     * Places a round launcher button over the activity's content, position pixels above its
     * bottom edge; a tap opens the Intercom messenger.
     */
    override fun initLauncher(context: Context, activity: Activity, position: Float) {
        val value = chatValue
        val appId = usable(value?.chatAppId)
        val apiKey = usable(value?.chatApiKey)
        // Only an Intercom config with both values gets a launcher. A missing config, another chat
        // type or a blank value all report the same error.
        if (value?.chatType != AMSChatUtils.ChatType.INTERCOM_CHAT || appId == null || apiKey == null) {
            fail("The Intercom app id or key is missing")
            return
        }
        try {
            Intercom.initialize(activity.application, apiKey, appId)
            // The activity's content frame; if there is none, nothing is added and no error is
            // reported.
            val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
            // Removing an earlier launcher by its id keeps repeated calls from stacking buttons.
            content.findViewById<TextView>(R.id.ams_intercom_launcher)?.let { content.removeView(it) }
            val launcher = TextView(context)
            launcher.id = R.id.ams_intercom_launcher
            launcher.text = context.getString(R.string.ams_chat_launcher)
            launcher.contentDescription = launcher.text
            launcher.gravity = Gravity.CENTER
            // The text takes the secondary colour and the circle the primary colour; the second
            // argument is the default handed to AMSViewUtils.getColor.
            launcher.setTextColor(AMSViewUtils.getColor(AMSColorUtils.secondaryColor, Color.WHITE))
            val circle = GradientDrawable()
            circle.shape = GradientDrawable.OVAL
            circle.setColor(AMSViewUtils.getColor(AMSColorUtils.primaryColor, Color.rgb(0x1F, 0x6F, 0xEB)))
            launcher.background = circle
            launcher.elevation = dp(6f).toFloat()
            // Errors in the tap handler need their own catch, because it runs after initLauncher
            // has returned.
            launcher.setOnClickListener {
                try {
                    Intercom.client().displayMessenger()
                } catch (e: Exception) {
                    AMSChatUtils.showException(e)
                    listener?.onErrorReceived(e.message)
                }
            }
            // A 56dp square at the bottom end. At density 2.0 it is 112 pixels, with a 40-pixel
            // end margin.
            val size = dp(56f)
            val params = LayoutParams(size, size, Gravity.BOTTOM or Gravity.END)
            // position is already in pixels and is truncated, e.g. 120.9 gives a 120-pixel margin.
            params.bottomMargin = position.toInt()
            params.marginEnd = dp(20f)
            content.addView(launcher, params)
        } catch (e: Exception) {
            AMSChatUtils.showException(e)
            listener?.onErrorReceived(e.message)
        }
    }

    /**
     * The chat is being left: a pending file request is cancelled and loading stops.
     */
    override fun onBackPressed() {
        // Answering null tells the WebView the file request was cancelled, so the page's input is
        // not left waiting.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        // Guarded so a back press never creates a WebView just to stop it.
        if (webViewCreated) webView.stopLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes belong to the host activity and are ignored here.
        if (requestCode != FILE_PICKER_REQUEST_CODE) return
        val callback = filePathCallback ?: return
        // Cleared before answering, so a second result with the same code finds nothing to answer.
        filePathCallback = null
        callback.onReceiveValue(AMSViewUtils.pickedFiles(resultCode, data))
    }

    /**
     * For errors with no exception: they go only to the listener and are not logged.
     */
    private fun fail(message: String) {
        listener?.onErrorReceived(message)
    }

    // Missing values may arrive as null, blank or the text "null".
    private fun usable(text: String?): String? {
        // e.g. "  null " trims to "null" and gives null; " abc " gives "abc".
        val value = text?.trim()
        return if (value.isNullOrEmpty() || value == "null") null else value
    }

    // A minimal page around the embed script; bare script text gets its own script tag.
    private fun scriptPage(script: String): String {
        // Text containing "<script" in any letter case goes in unchanged; "init()" becomes
        // "<script>init()</script>".
        val body = if (script.contains("<script", ignoreCase = true)) script else "<script>$script</script>"
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
            "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "</head><body>$body</body></html>"
    }

    /**
     * Truncates toward zero: 6dp at density 2.625 is 15.75, which gives 15 pixels.
     */
    private fun dp(value: Float): Int = (value * resources.displayMetrics.density).toInt()

    private inner class ChatPageClient : WebViewClient() {
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            super.onReceivedError(view, request, error)
            // Subresource failures, such as an image, are ignored; only a failure of the page
            // itself is reported, and its description may be null.
            if (request.isForMainFrame) {
                listener?.onErrorReceived(error.description?.toString())
            }
        }
    }

    private inner class ChatChromeClient : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView,
            callback: ValueCallback<Array<Uri>>,
            params: FileChooserParams?
        ): Boolean {
            val target = listener
            // With no listener no picker can be started, so the request is cancelled. Returning
            // true still tells the WebView the request was handled.
            if (target == null) {
                callback.onReceiveValue(null)
                return true
            }
            // A still-pending earlier request is cancelled before this one takes its place.
            filePathCallback?.onReceiveValue(null)
            filePathCallback = callback
            // The listener starts the picker from its activity. The result must come back through
            // onActivityResult with this request code.
            target.onStartFilePickerActivity(AMSViewUtils.fileChooserIntent(params), FILE_PICKER_REQUEST_CODE)
            return true
        }
    }
}
