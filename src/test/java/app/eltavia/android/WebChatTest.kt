/*
 * Robolectric tests that open HomeActivity and drive its web and chat screens: the Website tab,
 * screens opened by new-window links, file and location requests from a page, the terms page, and
 * each chat module. Native graphics mode lets AppHarness.screenshot draw real pixels. Each test
 * boots the backend, adjusts it (add-ons, chat module, edited data) and calls touchSettings so
 * that the next startHome fetches the settings again. tap and shown poll the view tree through
 * AppHarness.waitUntil because screens appear asynchronously. Page events are fed by hand to the
 * WebView shadow's clients, since a Robolectric WebView only records loads and renders nothing.
 */
package app.eltavia.android

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.fragments.CustomChatFragment
import app.eltavia.android.ui.fragments.CustomWebFragment
import app.eltavia.android.ui.fragments.SettingsFragment
import app.eltavia.android.ui.fragments.SimpleWebViewFragment
import eltavia.backend.StandInBackend
import io.intercom.android.sdk.IntercomMessengerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowWebView
import zendesk.chat.Chat
import zendesk.messaging.MessagingActivity
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WebChatTest {

    private fun startHome(): HomeActivity {
        while (AppHarness.nextStartedActivity() != null) Unit // what an earlier home started (permission asks)
        // Each call builds a new MainActivity, so a test can change backend settings and then
        // start the app again.
        return AppHarness.follow(Robolectric.buildActivity(MainActivity::class.java).setup().get(), HomeActivity::class.java)
    }

    private fun tap(home: Activity, text: String) {
        var v: View? = null
        // The matching view is captured inside the wait, so the click goes to the same instance
        // that matched. On timeout, the failure message lists every visible text to show which
        // screen was up instead.
        check(AppHarness.waitUntil { AppHarness.findByText(home.window.decorView, text).also { v = it } != null }) {
            "no '$text' in ${AppHarness.visibleTexts(home.window.decorView)}"
        }
        v!!.performClick()
        // A condition that is never true makes the wait run to its limit of 500, which lets the
        // click's fragment transactions and loads finish before the caller checks anything.
        AppHarness.waitUntil(500) { false }
    }

    private inline fun <reified T : Fragment> shown(home: HomeActivity): T {
        var f: T? = null
        // Takes the last visible fragment of type T, so when a second CustomWebFragment is stacked
        // on the tab, the newer one is returned.
        check(AppHarness.waitUntil { home.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.isVisible }.also { f = it } != null }) {
            "${T::class.java.simpleName} not shown"
        }
        return f!!
    }

    /**
     * Depth-first search that also tests the root itself; it returns the first match, or null for
     * a null root or when nothing matches.
     */
    private fun <T : View> find(v: View?, cls: Class<T>): T? {
        if (cls.isInstance(v)) return cls.cast(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cls)?.let { return it }
        return null
    }

    /**
     * The !! makes a fragment that has no WebView fail here and not in a later check.
     */
    private fun webOf(f: Fragment): WebView = find(f.view, WebView::class.java)!!

    /** The Website tab loads its page, hides the configured parts, walks back, refreshes on a re-tap. */
    @Test
    fun webTab() {
        // The web view's ad unit has no position: the page loads without a banner.
        val b = AppHarness.boot { it.getAsJsonObject("site").getAsJsonObject("settings").getAsJsonObject("app_monetization")
            .getAsJsonObject("android").getAsJsonArray("web_view_ads")[0].asJsonObject.remove("ad_position") }
        val home = startHome()
        tap(home, "Website")
        val web = webOf(shown<CustomWebFragment>(home))
        val page = shadowOf(web)
        // The backend serves the Website tab's pages under web/, and web/home is the page the tab
        // is expected to open.
        val first = b.baseUrl() + "web/home"
        assertEquals(first, page.lastLoadedUrl)
        assertTrue(AppHarness.visibleTexts(home.window.decorView).none { it.startsWith("Ad:") })
        // The page finishes loading: the script hides the parts web_view_settings names.
        page.webViewClient.onPageFinished(web, first)
        // Read after onPageFinished, because that call is what makes the fragment run its script;
        // every part listed below must be named in it.
        val script = page.lastEvaluatedJavascript
        for (part in listOf("header", "footer", "aside", "promo-banner", "cookie-note", "newsletter-box")) {
            assertTrue("$part in $script", script.contains(part))
        }
        // Saves the drawn screen under target/webchat for a visual check; no assertion depends on
        // it.
        AppHarness.screenshot(home, File("target/webchat/web.png"))
        // A link followed in the page; back walks the history, a re-tap reloads.
        page.pushEntryToHistory(first)
        page.pushEntryToHistory(b.baseUrl() + "web/about")
        // With history present, back steps one entry back to the first URL and does not leave the
        // tab.
        home.onBackPressedDispatcher.onBackPressed()
        assertEquals(first, web.url)
        // Tapping the tab that is already shown reloads its page once instead of starting it over.
        tap(home, "Website")
        assertEquals(1, page.reloadInvocations)
        // With no history left, back on a tab's page leaves the app.
        home.onBackPressedDispatcher.onBackPressed()
        assertTrue(home.isFinishing)
    }

    /** The Website tab's page, and the screen that its new-window link to the contact page opens. */
    private fun openNewScreen(b: StandInBackend, home: HomeActivity): Pair<CustomWebFragment, CustomWebFragment> {
        tap(home, "Website")
        val tab = shown<CustomWebFragment>(home)
        val web = webOf(tab)
        // onCreateWindow is passed no message below, so the new screen's address can only come
        // from this hit-test result: an anchor pointing at web/contact.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, b.baseUrl() + "web/contact"))
        // The arguments are not a dialog, started by a user gesture, and no result message.
        shadowOf(web).webChromeClient.onCreateWindow(web, false, true, null)
        val screen = shown<CustomWebFragment>(home)
        // The check is on identity: the new screen must be a second CustomWebFragment, not the
        // tab's fragment again.
        assertTrue(screen !== tab)
        return tab to screen
    }

    /** The location answer reaches the page that asked, here one in a screen stacked on the tab. */
    @Test
    fun locationAnswerReachesThePageThatAsked() {
        val b = AppHarness.boot()
        // Notifications allowed earlier: no question pending when the page asks for the location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = startHome()
        val web = webOf(openNewScreen(b, home).second)
        var allowed: Boolean? = null
        // The callback only records the allow flag; the answer comes after the permission result
        // delivered below.
        shadowOf(web).webChromeClient.onGeolocationPermissionsShowPrompt(b.baseUrl() + "web/contact", GeolocationPermissions.Callback { _, ok, _ -> allowed = ok })
        // Hands back the system's answer with the request code of the app's last permission
        // request, so the grant has to find its way to the stacked screen's page that asked.
        home.onRequestPermissionsResult(shadowOf(home).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(true, allowed)
    }

    /** A new-window link opens a new screen; file picker results reach its page; back on another tab is that tab's. */
    @Test
    fun webPageEvents() {
        val b = AppHarness.boot()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val home = startHome()
        val (tab, screen) = openNewScreen(b, home)
        val web2 = webOf(screen)
        // The new screen loads the linked contact page itself.
        assertEquals(b.baseUrl() + "web/contact", shadowOf(web2).lastLoadedUrl)
        var picked: Array<Uri>? = null
        // The callback stores the URIs the page would receive; no chooser parameters are passed.
        shadowOf(web2).webChromeClient.onShowFileChooser(web2, ValueCallback { picked = it }, null)
        // The chooser is opened as an activity for a result, and it must ask for content with
        // ACTION_GET_CONTENT.
        val request = shadowOf(home).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        // Returns one picked file as the result intent's data, the way a file picker answers.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/cv.pdf")))
        // single() also proves that exactly one URI was passed on.
        assertEquals("content://files/cv.pdf", picked?.single()?.toString())
        // Back from the new screen (no history) removes it and shows the tab again.
        home.onBackPressedDispatcher.onBackPressed()
        // The same instance, so the tab's page was kept rather than rebuilt.
        assertTrue(shown<CustomWebFragment>(home) === tab)
        // On another tab the hidden web page leaves back to that tab's screens.
        tap(home, "More")
        tap(home, "Settings")
        val settings = shown<SettingsFragment>(home)
        home.onBackPressedDispatcher.onBackPressed()
        // Waits up to 2000 for the Settings fragment to be removed; the check then also makes sure
        // back did not finish the activity.
        AppHarness.waitUntil(2000) { !settings.isAdded }
        assertTrue(!settings.isAdded && !home.isFinishing)
    }

    /** Settings -> terms opens the terms page under its header, with the bottom bar hidden until back. */
    @Test
    fun termsPage() {
        val b = AppHarness.boot()
        val home = startHome()
        tap(home, "More")
        tap(home, "Settings")
        tap(home, "Terms and conditions")
        val terms = shown<SimpleWebViewFragment>(home)
        // The backend serves the terms page at terms, and the fragment must load exactly that
        // address.
        assertEquals(b.baseUrl() + "terms", shadowOf(webOf(terms)).lastLoadedUrl)
        assertTrue(AppHarness.visibleTexts(terms.requireView()).contains("Terms and conditions"))
        val bar = home.findViewById<View>(R.id.bottomNav)
        // The bottom bar is hidden while the terms page is open.
        assertEquals(View.GONE, bar.visibility)
        home.onBackPressedDispatcher.onBackPressed()
        AppHarness.waitUntil { !terms.isAdded }
        assertTrue(!terms.isAdded)
        // Back brings the bottom bar back along with the previous screen.
        assertEquals(View.VISIBLE, bar.visibility)
        // Recreated (a rotation), the screen keeps its one terms page.
        tap(home, "Terms and conditions")
        shown<SimpleWebViewFragment>(home)
        // controllerOf gives the activity's controller, so recreate() goes through a configuration
        // change; get() is the new HomeActivity instance.
        val again = AppHarness.controllerOf(home).recreate().get() as HomeActivity
        AppHarness.waitUntil(500) { false }
        // A count of one shows that the restored fragment is not added a second time on top of
        // itself.
        assertEquals(1, again.supportFragmentManager.fragments.count { it is SimpleWebViewFragment })
    }

    private fun openChat(home: HomeActivity) {
        tap(home, "More")
        tap(home, "Chat")
    }

    /**
     * Opens the chat through More and returns the shadow of the chat fragment's WebView, whose
     * recorded loads the checks read.
     */
    private fun chatWeb(home: HomeActivity): ShadowWebView {
        openChat(home)
        return shadowOf(webOf(shown<CustomChatFragment>(home)))
    }

    /** With the support add-on paid, the chat tab shows each module's chat; Intercom also gets the launcher. */
    @Test
    fun chatModules() {
        val b = AppHarness.boot()
        // Without this paid add-on there is no chat item at all, as chatOfflineAndUnpaid shows.
        b.setAddOn("customer_support_modules", true)
        val base = b.baseUrl()
        // Web-based modules with the address each one must load: two pages from the backend and
        // one outside address, which the shadow only records and never fetches.
        val web = mapOf(
            "custom_url" to base + "web/support",
            "tawk_to" to base + "web/tawk-chat",
            "live_chat" to "https://direct.lc.chat/18360427/"
        )
        for ((module, url) in web) {
            // setChatModule gives only this module module_status 1. touchSettings then forces the
            // next start to fetch that change rather than keep the saved settings.
            b.setChatModule(module)
            b.touchSettings()
            val home = startHome()
            val page = chatWeb(home)
            assertEquals(url, page.lastLoadedUrl)
            // Web-based modules add no floating launcher.
            assertNull(home.findViewById<View>(R.id.ams_intercom_launcher))
            // The load-error path is checked only once, on the custom_url page.
            if (module != "custom_url") continue
            AppHarness.screenshot(home, File("target/webchat/chat.png"))
            // The chat page fails to load: the chat hides and its error shows.
            page.webViewClient.onReceivedError(webOf(shown<CustomChatFragment>(home)), object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = false
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }, object : WebResourceError() {
                override fun getErrorCode() = WebViewClient.ERROR_CONNECT
                override fun getDescription() = "net::ERR_CONNECTION_REFUSED"
            })
            // The error's description has to become visible text.
            assertTrue(AppHarness.waitUntil { "net::ERR_CONNECTION_REFUSED" in AppHarness.visibleTexts(home.window.decorView) })
            // The chat WebView is hidden while the error shows.
            assertEquals(View.GONE, home.findViewById<View>(R.id.chatwebview).visibility)
        }
        b.setChatModule("custom_script")
        b.touchSettings()
        var home = startHome()
        // A script module is loaded as HTML data with a base URL, not as an address, and that HTML
        // must contain the module's script name.
        assertTrue(chatWeb(home).lastLoadDataWithBaseURL.data.contains("eltavia-chat"))

        b.setChatModule("zendesk_chat")
        b.touchSettings()
        home = startHome()
        openChat(home)
        // The zendesk_chat module starts MessagingActivity instead of showing a page, and it sets
        // the account key from the settings on the Chat singleton.
        assertEquals(MessagingActivity::class.java.name, AppHarness.nextStartedActivity()!!.component!!.className)
        assertEquals("eltavia-zendesk-account-key", Chat.INSTANCE.accountKey)

        b.setChatModule("intercom_chat")
        b.touchSettings()
        home = startHome()
        // The launcher is searched inside the activity's content view, where it is added on top of
        // the screens.
        val launcher = home.findViewById<View>(android.R.id.content).findViewById<View>(R.id.ams_intercom_launcher)
        assertNotNull(launcher)
        // Tapping the launcher opens the messenger activity directly.
        launcher.performClick()
        assertEquals(IntercomMessengerActivity::class.java.name, AppHarness.nextStartedActivity()!!.component!!.className)
        openChat(home)
        // The chat item also starts an activity, and the app id from the settings is passed as an
        // extra.
        val messenger = AppHarness.nextStartedActivity()!!
        assertEquals("eltavia-intercom-app", messenger.getStringExtra("intercom_app_id"))
    }

    /** Offline the chat shows the no-internet placeholder; unpaid, there is no chat item at all. */
    @Test
    fun chatOfflineAndUnpaid() {
        val b = AppHarness.boot()
        var home = startHome()
        tap(home, "More")
        // Waiting for "Settings" proves that More's list is drawn, so the null check below means
        // "Chat" is missing, not just not yet drawn.
        assertTrue(AppHarness.waitUntil { AppHarness.findByText(home.window.decorView, "Settings") != null })
        assertNull(AppHarness.findByText(home.window.decorView, "Chat"))
        b.setAddOn("customer_support_modules", true)
        b.touchSettings()
        home = startHome()
        val cm = home.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The default network now reports inactive, and the chat screen takes that as being
        // offline.
        shadowOf(cm).setDefaultNetworkActive(false)
        openChat(home)
        val chat = shown<CustomChatFragment>(home)
        assertEquals(View.GONE, chat.requireView().findViewById<View>(R.id.chatwebview).visibility)
        // The no-internet image replaces the chat page.
        assertEquals(View.VISIBLE, chat.requireView().findViewById<View>(R.id.img_no_blog).visibility)
        // On another tab, back is that tab's: the hidden chat stays.
        tap(home, "Blog")
        home.onBackPressedDispatcher.onBackPressed()
        // Finishing shows that back was handled by the Blog tab, and isAdded shows that the chat
        // fragment was not popped.
        assertTrue(home.isFinishing && chat.isAdded)
    }
}
