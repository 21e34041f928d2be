package app.eltavia.android

import android.Manifest
import android.app.Activity
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.ui.activities.AuthActivity
import app.eltavia.android.ui.activities.EmptyActivity
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.fragments.*
import com.obvomex.baselibrary.R as LR
import eltavia.backend.StandInBackend
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import kotlinx.coroutines.job
import java.io.File
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Settings, language and demo mode. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DemoTest {
    /**
     * A getter, so each use reads the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The fixed device id: the portal sign-in URL carries it, and the backend signs it in.
     */
    private val device = "device-7"

    // The user has already allowed notifications, so HomeActivity asks nothing.
    @Before
    fun granted() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    // The screen on top (Glide's headless fragments have no view).
    private fun top(a: FragmentActivity): Fragment? = a.supportFragmentManager.fragments.lastOrNull { it.isVisible }
    /**
     * A missing id gives a null view, and the call then throws.
     */
    private fun View.tap(id: Int) = findViewById<View>(id).performClick()
    private fun start(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun prefs(key: String) = CMSSharePreferences.getStringSharedPreferences(key, app)

    /**
     * Climbs from the matching text up to the list's direct child, the whole row, so its own
     * controls can be found by id. The !! fails if no row shows that text.
     */
    private fun row(list: RecyclerView, text: String): View {
        var v = AppHarness.findByText(list, text)!!
        while (v.parent !== list) v = v.parent as View
        return v
    }

    /** Side menu (MENU of the first tab) -> Settings. */
    private fun openSettings(home: HomeActivity): View {
        // Each step waits for the screen, because taps and fragment transactions run on the
        // looper.
        assertTrue(AppHarness.waitUntil { home.findViewById<View>(LR.id.ams_title_left_button)?.isShown == true })
        home.window.decorView.tap(LR.id.ams_title_left_button)
        assertTrue(AppHarness.waitUntil { top(home) is MenuFragment })
        top(home)!!.requireView().tap(LR.id.ams_side_menu_settings)
        assertTrue(AppHarness.waitUntil { top(home) is SettingsFragment })
        return top(home)!!.requireView()
    }

    private fun openLanguage(home: HomeActivity): RecyclerView {
        openSettings(home).tap(R.id.settings_language)
        assertTrue(AppHarness.waitUntil { top(home) is LanguageFragment })
        val list = top(home)!!.requireView().findViewById<RecyclerView>(R.id.language_items_recycler)
        // Waits for a known row, so the list has bound its items before rows are searched.
        assertTrue(AppHarness.waitUntil { AppHarness.findByText(list, "Arabic") != null })
        return list
    }

    /** Demo start without credentials -> sign-in screen -> Continue -> portal sign-in -> app list. */
    private fun signIn(b: StandInBackend): Pair<AuthActivity, RecyclerView> {
        // Overrides the demo flag that boot set; the caller's boot has already run as the
        // argument.
        API.IS_DEMO = true
        // ANDROID_ID is set so the portal URL checked below carries this device id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, device)
        val auth = AppHarness.follow(start(), AuthActivity::class.java)
        assertTrue(AppHarness.waitUntil { top(auth) is GettingStartedFragment })
        auth.window.decorView.tap(R.id.btn_continue)
        // Continue only starts an intent whose data is the portal sign-in URL for this device; the
        // app stays on its own screen.
        assertEquals(API.CLIENT_PORTAL_URL + "sign-in?deviceid=$device",
            AppHarness.nextStartedActivity()!!.dataString)
        // Until the portal's sign-in is done the screen stays.
        AppHarness.waitUntil(1500) { false }
        assertTrue(top(auth) is GettingStartedFragment)
        // The backend marks the device signed in, and the app moves to the app list by itself.
        b.signIn(device)
        assertTrue(AppHarness.waitUntil { top(auth) is MyAppsFragment })
        return auth to auth.findViewById(LR.id.ams_my_apps_list)
    }

    private fun search(auth: Activity, text: String) {
        // The text is set directly; the search button then runs the search.
        auth.findViewById<EditText>(LR.id.ams_my_apps_search).setText(text)
        auth.window.decorView.tap(LR.id.ams_my_apps_search_button)
    }

    @Test
    fun settingsOpensLanguageAndTerms() {
        AppHarness.boot()
        val home = AppHarness.follow(start(), HomeActivity::class.java)
        val settings = openSettings(home)
        // The screen's shown texts in layout order: its title, then its two rows.
        assertEquals(listOf("Settings", "Language", "Terms and conditions"), AppHarness.visibleTexts(settings))
        settings.tap(R.id.settings_language)
        assertTrue(AppHarness.waitUntil { top(home) is LanguageFragment })
        // The title bar's left button acts as back.
        top(home)!!.requireView().tap(LR.id.ams_title_left_button)
        assertTrue(AppHarness.waitUntil { top(home) is SettingsFragment })
        settings.tap(R.id.settings_terms)
        assertTrue(AppHarness.waitUntil { top(home) is SimpleWebViewFragment })
        // The visible screen is a web view; the terms fragment is only checked to be present in
        // the manager.
        assertTrue(home.supportFragmentManager.fragments.any { it is TermsAndConditionsFragment })
        // The web screen's url argument must be the configured terms address.
        assertEquals(API.termsAndConditionsUrl, top(home)!!.requireArguments().getString("url"))
    }

    @Test
    fun languageChoiceRestartsInThatLocale() {
        AppHarness.boot()
        val home = AppHarness.follow(start(), HomeActivity::class.java)
        var list = openLanguage(home)
        // Closing the confirmation stores nothing and starts nothing.
        row(list, "Amharic").tap(R.id.btn_radio)
        assertTrue(AppHarness.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_close).performClick()
        // "0" is still the stored value, as before any choice.
        assertEquals("0", prefs("languageName"))
        assertNull(AppHarness.nextStartedActivity())

        row(list, "Arabic").tap(R.id.btn_radio)
        assertTrue(AppHarness.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
        // Arabic stores both the display name and the "ar" locale code.
        assertEquals("Arabic" to "ar", prefs("languageName") to prefs("local"))
        val restart = AppHarness.nextStartedActivity()!!
        // The restart goes through EmptyActivity, which in turn leads to HomeActivity.
        assertEquals(EmptyActivity::class.java.name, restart.component!!.className)
        val home2 = AppHarness.follow(AppHarness.launch(restart), HomeActivity::class.java)
        // The new activity runs in Arabic and lays out the bottom bar right to left.
        assertEquals("ar", home2.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, home2.findViewById<View>(R.id.bottomNav).layoutDirection)
        // The stored choice is the one checked.
        list = openLanguage(home2)
        assertTrue(row(list, "Arabic").findViewById<RadioButton>(R.id.btn_radio).isChecked)
        assertFalse(row(list, "Afrikaans").findViewById<RadioButton>(R.id.btn_radio).isChecked)
        // Both Chinese entries store Chinese as the app's locale.
        list.scrollToPosition(8)
        AppHarness.waitUntil { true }
        for (name in listOf("Chinese (Hong Kong)", "Chinese (Taiwan)")) {
            row(list, name).tap(R.id.btn_radio)
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_continue).performClick()
            assertEquals(name to "zh", prefs("languageName") to prefs("local"))
        }
        // Resets the static language so later tests in this JVM start in English.
        API.setLanguageAPI("English")
    }

    @Test
    fun signInShowsTheUsersApps() {
        // What the admin requests write to the log: their lines, not the token or the apps' secrets.
        val logged = mutableListOf<String>()
        // The handler collects every message logged to this logger during the sign-in.
        val log = Logger.getLogger("okhttp3.OkHttpClient").apply { addHandler(object : Handler() {
            override fun publish(r: LogRecord) { logged.add(r.message) }
            override fun flush() {}
            override fun close() {}
        }) }
        val (auth, apps) = signIn(AppHarness.boot())
        // 26 of the user's 28 apps are of this product type: a page of 20, then the rest.
        assertTrue(AppHarness.waitUntil { apps.adapter!!.itemCount == 26 })
        assertNotNull(AppHarness.findByText(apps, "Harbour Bakery"))
        // At least one admin request line must appear, which shows the capture worked.
        assertTrue(logged.any { "user/user-app" in it })
        // If any line contains "Bearer" or "secret", the failure message lists those lines.
        assertTrue(logged.filter { "Bearer" in it || "secret" in it }.toString(), logged.none { "Bearer" in it || "secret" in it })
        // The logger is global, so its handlers are removed to keep later tests from filling this
        // list.
        log.handlers.forEach(log::removeHandler)
        AppHarness.screenshot(auth, File("target/demo/app-list.png"))
    }

    @Test
    fun appListSearchOpenAndLogout() {
        val b = AppHarness.boot()
        var (auth, apps) = signIn(b)
        assertTrue(AppHarness.waitUntil { apps.adapter!!.itemCount == 26 })
        auth.window.decorView.tap(LR.id.ams_my_apps_layout_toggle)
        // The toggle switches the list to a grid that shows the same items.
        assertTrue(AppHarness.waitUntil { apps.layoutManager is GridLayoutManager && apps.adapter!!.itemCount == 26 })
        // Switching back and forth leaves one collector: the one of the layout shown.
        repeat(2) { auth.window.decorView.tap(LR.id.ams_my_apps_layout_toggle) }
        // Counts the child jobs of the fragment's lifecycleScope; 1 means the collectors of the
        // earlier layouts ended.
        assertTrue(AppHarness.waitUntil { top(auth)!!.lifecycleScope.coroutineContext.job.children.count() == 1 })
        search(auth, "bakery")
        // Searching "bakery" leaves a single app.
        assertTrue(AppHarness.waitUntil { apps.adapter!!.itemCount == 1 })
        auth.window.decorView.tap(LR.id.ams_my_apps_create)
        // Create starts an intent that carries a data URI; only its presence is checked.
        assertNotNull(AppHarness.nextStartedActivity()!!.data)
        row(apps, "Harbour Bakery").performClick()
        val home = AppHarness.follow(auth, HomeActivity::class.java)
        // The settings now loaded are the chosen app's, as its title shows.
        assertEquals("Harbour Bakery", APIData.getInstance().getSettingsData(home)!!.general1!!.title)

        // The all-apps button leads back to the sign-in activity and its app list.
        home.window.decorView.tap(R.id.img_all_apps)
        auth = AppHarness.follow(home, AuthActivity::class.java)
        assertTrue(AppHarness.waitUntil { top(auth) is MyAppsFragment })
        auth.window.decorView.tap(LR.id.ams_my_apps_logout)
        // Logout goes through MainActivity and then reaches AuthActivity's first screen.
        val back = AppHarness.follow(AppHarness.follow(auth, MainActivity::class.java), AuthActivity::class.java)
        assertTrue(AppHarness.waitUntil { top(back) is GettingStartedFragment })
        // Token, client id and secret are all back to "0".
        assertEquals(listOf("0", "0", "0"), listOf(prefs("admin_token"), prefs("client_id"), prefs("client_secret")))
    }

    @Test
    fun refusedTokenLogsOutAndSkipOpensTheDemoApp() {
        val b = AppHarness.boot()
        val (auth, apps) = signIn(b)
        assertTrue(AppHarness.waitUntil { apps.adapter!!.itemCount == 26 })
        // A new sign-in elsewhere revokes this token: the next page request gets 401.
        b.signIn(device)
        // Any search makes a page request, and this is the one refused.
        search(auth, "a")
        // The refusal leads through MainActivity back to the start screen with the admin token
        // cleared.
        val start = AppHarness.follow(AppHarness.follow(auth, MainActivity::class.java), AuthActivity::class.java)
        assertTrue(AppHarness.waitUntil { top(start) is GettingStartedFragment })
        assertEquals("0", prefs("admin_token"))

        // Skip opens the demo app without signing in; its title shows that the demo site's
        // settings were loaded.
        start.window.decorView.tap(R.id.txtSkip)
        val home = AppHarness.follow(start, HomeActivity::class.java)
        assertEquals("Eltavia Demo", APIData.getInstance().getSettingsData(home)!!.general1!!.title)
    }
}
