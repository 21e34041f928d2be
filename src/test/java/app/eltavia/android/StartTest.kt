/*
 * Robolectric tests that boot the app against a local backend, start MainActivity and check where
 * startup leads. They cover the master token and settings saved in shared preferences, the error
 * dialogs when requests fail, the consent and multi-site screens, and how SplashRepository turns
 * answers into Resource values. Each test takes the backend returned by AppHarness.boot() and
 * steers it (add-ons, the settings timestamp, forgotten tokens, stopping it) between calls to
 * start(). The helpers read results back: pref and storedTitle decode what the app saved, shown
 * and texts inspect MainActivity's screen, and home follows the launched HomeActivity. Within one
 * test, what one start saves is what the next start reads.
 */
package app.eltavia.android

import android.view.View
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.network.Resource
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.RemoteDataSource
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.fragments.ConsentFragment
import app.eltavia.android.ui.fragments.MultiSiteFragment
import app.eltavia.android.ui.fragments.SplashFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obvomex.baselibrary.utils.AMSColorUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Launch, routing, multi-site, consent, and the repository's failure mapping. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    private fun pref(key: String) = CMSSharePreferences.getStringSharedPreferences(key, ctx)
    /**
     * The whole saved settings JSON is parsed, but only general1.title is read: the backend writes
     * the client's name there, so the title tells which copy the app kept (fetched, hand-marked or
     * another store's).
     */
    private fun storedTitle() = Gson().fromJson(pref("settingsData"), SettingsResponse::class.java).general1?.title
    /**
     * setup() runs the activity through create, start and resume, so startup requests are already
     * under way when the test checks anything.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Home asks for the notification permission: drop that request from the started list.
    private fun home(main: MainActivity) = AppHarness.follow(main, HomeActivity::class.java)
        .also { while (AppHarness.nextStartedActivity() != null) Unit }
    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)
    private fun texts(main: MainActivity) = AppHarness.visibleTexts(main.window.decorView)
    /**
     * Passes only when one showing dialog holds every given text at once, which is what tells the
     * "Retry" dialog from the "OK" one.
     */
    private fun dialogShows(vararg t: String) = ShadowDialog.getShownDialogs().any { d ->
        d.isShowing && t.all { AppHarness.findByText(d.window!!.decorView, it) != null } }

    @Test
    fun firstStartFetchesTokenAndSettingsThenGoesHome() {
        AppHarness.boot()
        // Cleared first so that the non-null check below can only pass if this start applied the
        // fetched colours.
        AMSColorUtils.primaryColor = null
        home(start())
        // More than one character shows that the token request succeeded and its access_token was
        // saved.
        assertTrue(pref("masterToken").length > 1)
        assertEquals("Eltavia", storedTitle())
        assertTrue("colour theme applied", AMSColorUtils.primaryColor != null)
    }

    @Test
    fun laterStartsKeepOrRefetchSettingsAndRenewARejectedToken() {
        val b = AppHarness.boot()
        home(start())
        val token = pref("masterToken")
        // Mark the stored copy: it survives only while the backend's timestamp is unchanged.
        val marked = Gson().fromJson(pref("settingsData"), JsonObject::class.java)
        // The backend never sends this title, so seeing it after a start proves the app reused its
        // stored settings rather than fetching them.
        marked.getAsJsonObject("general1").addProperty("title", "Stored copy")
        CMSSharePreferences.saveStringSharedPreferences(marked.toString(), "settingsData", ctx)
        home(start())
        assertEquals("Stored copy", storedTitle())
        // An unchanged token shows that the second start reused the saved master token instead of
        // asking for a new one.
        assertEquals(token, pref("masterToken"))

        // touchSettings moves init_updated_at to now, or one millisecond past the old value if now
        // is not later, so the app's timestamp check sees a change and replaces the marked copy.
        b.touchSettings()
        home(start())
        assertEquals("Eltavia", storedTitle())

        b.forgetTokens() // the stored token now gets 419 "Unauthenticated. Invalid Master token."
        // The marked copy is saved again so that the last check proves that, after renewing the
        // token, the app fetched the settings anew.
        CMSSharePreferences.saveStringSharedPreferences(marked.toString(), "settingsData", ctx)
        home(start())
        assertNotEquals(token, pref("masterToken"))
        assertEquals("Eltavia", storedTitle())
    }

    @Test
    fun failedRequestsFallBackToStoredSettingsOrShowTheAlert() {
        val b = AppHarness.boot()
        home(start())
        // With the backend stopped every request fails, while the token and settings saved by the
        // first start stay in preferences.
        b.stop()
        // Stored settings: the error screen (with Retry) shows, and the app still goes on with them.
        val stored = start()
        assertTrue(AppHarness.waitUntil { dialogShows("Please try again later!", "Retry") })
        // Passes only if this failing start still goes on to HomeActivity with the saved settings.
        home(stored)
        // Removing both keys makes the next start behave like a first start with no backend
        // reachable.
        CMSSharePreferences.removeSharedPreferences("masterToken", ctx)
        CMSSharePreferences.removeSharedPreferences("settingsData", ctx)
        // Nothing stored: the token request fails and the alert says so; no screen follows.
        val main = start()
        assertTrue(AppHarness.waitUntil { dialogShows("Please try again later!", "OK") })
        assertTrue(shown(main) is SplashFragment)
        // null means no activity was started, so the app stayed on the splash screen.
        assertEquals(null, AppHarness.nextStartedActivity())
    }

    @Test
    fun consentFormAcceptGoesHomeOnceCloseAndBackEndTheApp() {
        AppHarness.boot().setAddOn("consent_form_feature", true)
        val consent = { m: MainActivity -> AppHarness.waitUntil { shown(m) is ConsentFragment } }
        var main = start()
        assertTrue(consent(main))
        assertTrue(texts(main).containsAll(listOf("Before you continue", "Accept", "Close app")))
        assertEquals(View.GONE, main.group.visibility)
        AppHarness.findByText(main.window.decorView, "Accept")!!.performClick()
        // "1" under consentData is what lets the later start skip the form.
        assertEquals("1", pref("consentData"))
        assertEquals(HomeActivity::class.java.name, AppHarness.nextStartedActivity()!!.component!!.className)
        assertTrue(main.isFinishing)
        home(start()) // second start skips the form

        // Clearing the saved answer brings the form back, so that "Close app" and the back press
        // can each be tried on a fresh start.
        CMSSharePreferences.removeSharedPreferences("consentData", ctx)
        main = start()
        assertTrue(consent(main))
        AppHarness.findByText(main.window.decorView, "Close app")!!.performClick()
        assertTrue(main.isFinishing)
        main = start()
        assertTrue(consent(main))
        main.onBackPressedDispatcher.onBackPressed()
        assertTrue(main.isFinishing)
        // Neither way of leaving the form starts another activity.
        assertEquals(null, AppHarness.nextStartedActivity())
    }

    @Test
    fun multiSiteListShowsWhenNoStoreMatchesTheLocaleAndAChoiceLoadsThatStore() {
        AppHarness.boot().setAddOn("multisite_support_feature", true)
        val main = start()
        // The default test locale matches no single store, so the list of stores must appear.
        assertTrue(AppHarness.waitUntil { shown(main) is MultiSiteFragment && texts(main).contains("Eltavia Ireland") })
        assertTrue(texts(main).containsAll(listOf("Eltavia New Zealand", "New Zealand", "Ireland")))
        (AppHarness.findByText(main.window.decorView, "Eltavia Ireland")!!.parent as View).performClick()
        // The row holding the "Eltavia Ireland" label was clicked just above, not the label
        // itself; home passes only if that choice leads on to HomeActivity.
        home(main)
        assertEquals("Eltavia Ireland", storedTitle())
        assertEquals("1", pref("multiSite"))
    }

    @Test
    @Config(qualifiers = "en-rIE")
    fun theOneStoreOfTheDevicesCountryIsLoadedWithoutAChoice() {
        AppHarness.boot().setAddOn("multisite_support_feature", true)
        home(start())
        assertEquals("Eltavia Ireland", storedTitle())
        assertEquals("1", pref("multiSite"))
    }

    @Test
    fun repositoryMapsSuccessHttpErrorAndNetworkError() = runBlocking {
        val b = AppHarness.boot()
        val repo = SplashRepository(RemoteDataSource().buildApi(ApiInterface::class.java))
        val token = repo.getToken()
        assertTrue(token is Resource.Success && token.value.access_token.isNotEmpty())
        // The backend answers an unknown master token with 419 and its message. The first field of
        // Failure is false when an HTTP answer came back.
        val rejected = repo.getSettings("unknown") as Resource.Failure
        assertEquals(Resource.Failure(false, 419, rejected.errorBody), rejected)
        assertEquals("Unauthenticated. Invalid Master token.", rejected.errorBody?.message)
        b.stop()
        // Once the backend is stopped no answer comes at all: the first field is true, and there
        // is no code and no body.
        assertEquals(Resource.Failure(true, null, null), repo.getInitApi("any"))
    }
}
