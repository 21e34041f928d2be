package app.eltavia.android

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.network.API
import app.eltavia.android.ui.activities.AuthActivity
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.fragments.*
import com.google.gson.JsonObject
import com.obvomex.baselibrary.bottombar.AMSMoreFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.Locale
import com.obvomex.baselibrary.R as LR

/**
 * Native graphics mode lets the screenshots show real drawing.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeTest {
    private fun home(): HomeActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val h = AppHarness.follow(main, HomeActivity::class.java)
        // Waits until a visible fragment exists, so callers can rely on top being set.
        AppHarness.waitUntil { top(h) != null }
        return h
    }

    /** The screen shown in the home container: the top of the shown tab's stack. */
    private fun top(h: HomeActivity): Fragment? = h.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    private fun bar(h: HomeActivity) = h.findViewById<View>(R.id.bottomNav)

    /**
     * Only texts inside home_container, so the bottom bar's labels are left out.
     */
    private fun texts(h: HomeActivity) = AppHarness.visibleTexts(h.findViewById(R.id.home_container))

    /** A screenshot once the icons have had time to load. */
    private fun shot(h: HomeActivity, name: String) {
        // Two seconds of looper and background time, with no early exit.
        AppHarness.waitUntil(2000) { false }
        AppHarness.screenshot(h, File("target/shots/$name.png"))
    }

    /** Taps the view (the touch goes to its first clickable ancestor, as on a screen). */
    private fun press(v: View?) = generateSequence(v) { it.parent as? View }.first { it.isClickable }.performClick()

    /** Taps the view and runs the app until [done]. */
    private fun click(v: View?, done: () -> Boolean) {
        press(v)
        // Fails the test if done does not hold within the default 15 seconds.
        assertTrue(AppHarness.waitUntil(done = done))
    }

    /**
     * The tab is found by its label inside the bottom bar.
     */
    private fun tap(h: HomeActivity, tab: String, done: () -> Boolean) = click(AppHarness.findByText(bar(h), tab), done)

    private fun tapTitleLeft(h: HomeActivity, done: () -> Boolean) =
        click(top(h)!!.requireView().findViewById(LR.id.ams_title_left_button), done)

    private fun openMenu(h: HomeActivity) = tapTitleLeft(h) { top(h) is MenuFragment }

    /**
     * With arg null only the type is checked. Values compare with equals, so arrayListOf("302")
     * matches a stored list with that one element.
     */
    private inline fun <reified T : Fragment> showing(h: HomeActivity, arg: String? = null, value: Any? = null) =
        top(h).let { it is T && (arg == null || it.arguments?.get(arg) == value) }

    @Test
    fun bottomBarShowsTabsAndMorePageAndOpensTheirScreens() {
        AppHarness.boot()
        val h = home()
        // Not asserted: this only waits for the first post to load before the checks below.
        AppHarness.waitUntil { texts(h).contains("Getting started with Kotlin on Android") }
        // The first tab shows all posts, which its ALL_POSTS argument marks.
        assertTrue(showing<PostBlogListFragment>(h, API.ALL_POSTS, true))
        // Four tabs plus More: the remaining items go to the More page.
        assertEquals(listOf("Blog", "Pages", "Website", "Categories", "More"), AppHarness.visibleTexts(bar(h)))
        assertTrue(AppHarness.findByText(bar(h), "Blog")!!.isSelected)
        shot(h, "home")

        tap(h, "Pages") { showing<PageListFragment>(h) }
        tap(h, "Categories") { showing<PostCategoryFragment>(h) }
        // Chat is unpaid, so loadScreen leaves it out; status 0 items are left out too.
        tap(h, "More") { top(h) is AMSMoreFragment }
        // The More page lists its title, then the remaining items in order.
        assertEquals(listOf("More", "Tags", "Settings", "Menu", "All blocks", "Welcome post", "Guides", "Kotlin"), texts(h))
        shot(h, "more")
        click(AppHarness.findByText(h.findViewById(R.id.home_container), "Welcome post")) {
            showing<PageDetailFragment>(h, API.POST_ID, "1001")
        }
        // The More tab stays selected while a screen from its page is on top.
        assertTrue(AppHarness.findByText(bar(h), "More")!!.isSelected)
    }

    /** The bottom menu items of the backend's data [d], by their names. */
    private fun item(d: JsonObject, name: String) = d.getAsJsonObject("site").getAsJsonObject("settings")
        .getAsJsonObject("appearance").getAsJsonObject("bottom_menu").getAsJsonArray("bottom_menu_items")
        .map { it.asJsonObject }.first { it.get("item_name").asString == name }

    @Test
    fun firstReTapOfADefaultTabThatIsNotTheFirstDropsItsStack() {
        // Moves the default from Blog to Pages, so home starts on the Pages tab.
        AppHarness.boot { d -> item(d, "Blog").addProperty("is_default", 0); item(d, "Pages").addProperty("is_default", 1) }
        val h = home()
        assertTrue(showing<PageListFragment>(h))
        click(AppHarness.findByText(h.findViewById(R.id.home_container), "About us")) { showing<PageDetailFragment>(h, API.PAGE_ID, "2002") }
        // The first tap on the selected default tab drops the page detail and shows the list
        // again.
        tap(h, "Pages") { showing<PageListFragment>(h) }
    }

    @Test
    fun anItemWithoutAScreenTakesNoTabAndNoMorePagePlace() {
        // Chat is unpaid: as the second item it gets no screen.
        AppHarness.boot { d -> item(d, "Chat").addProperty("item_position", 1) }
        val h = home()
        // Same labels as with the unedited data: Chat took no tab.
        assertEquals(listOf("Blog", "Pages", "Website", "Categories", "More"), AppHarness.visibleTexts(bar(h)))
        tap(h, "Website") { showing<CustomWebFragment>(h) }
        tap(h, "More") { top(h) is AMSMoreFragment }
        click(AppHarness.findByText(h.findViewById(R.id.home_container), "Tags")) { showing<PostTagsFragment>(h) }
    }

    @Test
    fun screensStackOnTheTabBackRemovesOneAndTabTapDropsAll() {
        AppHarness.boot()
        val h = home()
        tap(h, "More") { top(h) is AMSMoreFragment }
        val container = h.findViewById<View>(R.id.home_container)
        // Page 2001 opens on top of the More page, and back returns to it.
        click(AppHarness.findByText(container, "All blocks")) { showing<PageDetailFragment>(h, API.PAGE_ID, "2001") }
        tapTitleLeft(h) { top(h) is AMSMoreFragment }
        // The category screen gets its id as a one-element list argument.
        click(AppHarness.findByText(container, "Guides")) { showing<PostBlogListFragment>(h, API.CATEGORY_ID, arrayListOf("302")) }
        tap(h, "Blog") { showing<PostBlogListFragment>(h, API.ALL_POSTS, true) }
        // Back on the more tab its stacked list is still there; a second tap drops it.
        tap(h, "More") { showing<PostBlogListFragment>(h, API.CATEGORY_ID, arrayListOf("302")) }
        tap(h, "More") { top(h) is AMSMoreFragment }
        // Only one category list exists: the second tap removed it rather than hiding it.
        assertEquals(1, h.supportFragmentManager.fragments.count { it is PostBlogListFragment })
    }

    @Test
    fun sideMenuSelectsMatchingTabOrOpensItsScreen() {
        AppHarness.boot()
        val h = home()
        openMenu(h)
        assertTrue(texts(h).containsAll(listOf("Eltavia", "Blog", "Categories", "About us", "Version 1.0")))
        click(AppHarness.findByText(h.findViewById(R.id.home_container), "Categories")) { showing<PostCategoryFragment>(h) }
        // A menu item that matches a tab selects that tab rather than stacking a screen.
        assertTrue(AppHarness.findByText(bar(h), "Categories")!!.isSelected)
        openMenu(h)
        click(AppHarness.findByText(h.findViewById(R.id.home_container), "About us")) { showing<PageDetailFragment>(h, API.PAGE_ID, "2002") }
        // Back returns to the menu it was opened from. The settings item matches an item of the
        // more page, not a tab: it opens its screen.
        tapTitleLeft(h) { top(h) is MenuFragment }
        val items = top(h)!!.requireView().findViewById<RecyclerView>(LR.id.ams_side_menu_items)
        // Scrolls so the Settings row is bound before it is searched for.
        items.scrollToPosition(4)
        AppHarness.waitUntil { AppHarness.findByText(items, "Settings") != null }
        click(AppHarness.findByText(items, "Settings")) { showing<SettingsFragment>(h) }
    }

    @Test
    fun sideMenuEmailCallShareAndClose() {
        AppHarness.boot()
        val h = home()
        openMenu(h)
        val menu = h.findViewById<View>(R.id.home_container)
        fun started(row: String): Intent {
            // Drains earlier intents so the next one read is the one the row started.
            while (AppHarness.nextStartedActivity() != null) Unit
            press(AppHarness.findByText(menu, row))
            return AppHarness.nextStartedActivity()!!
        }
        // The email and call rows start SENDTO and DIAL intents with the contact data from the
        // backend.
        started("Email us").let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:hello@eltavia.test", it.dataString) }
        started("Call us").let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:+6495550100", it.dataString) }
        started("Share app").let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The share text contains the backend's base URL, so it follows whichever port boot
            // chose.
            assertEquals("Try the Eltavia app: ${AppHarness.backend!!.baseUrl()}web/home", send.getStringExtra(Intent.EXTRA_TEXT))
        }
        // Close returns to the screen under the menu.
        click(top(h)!!.requireView().findViewById(LR.id.ams_side_menu_close)) { showing<PostBlogListFragment>(h) }
    }

    @Test
    fun pushAsksNotificationPermissionAndKeepsTheAnswer() {
        AppHarness.boot()
        val h = home()
        // Nothing was granted, so HomeActivity asks for the notification permission when it
        // starts.
        val request = shadowOf(h).lastRequestedPermission
        assertEquals(111, request.requestCode)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions)
        // Each answer is kept: denied turns push off, granted turns it on.
        h.onRequestPermissionsResult(111, request.requestedPermissions, intArrayOf(PERMISSION_DENIED))
        assertFalse(API.isPushNotificationActivated())
        h.onRequestPermissionsResult(111, request.requestedPermissions, intArrayOf(PERMISSION_GRANTED))
        assertTrue(API.isPushNotificationActivated())
        // Already granted: no request, push marked active.
        API.setPushNotificationActivated(false)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val again = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertNull(shadowOf(again).lastRequestedPermission)
        assertTrue(API.isPushNotificationActivated())
    }

    @Test
    fun storedLanguageIsAppliedBeforeTheHomeLayout() {
        // The default locale is JVM-wide, so it is restored even when the test fails.
        val before = Locale.getDefault()
        try {
            AppHarness.boot()
            // "ar" is saved under "local" before home starts, as an earlier language choice would
            // leave it.
            CMSSharePreferences.saveStringSharedPreferences("ar", "local", RuntimeEnvironment.getApplication())
            val h = home()
            assertEquals("ar", h.resources.configuration.locales[0].language)
            // The bar is mirrored: the first tab is laid out on the right.
            val blog = AppHarness.findByText(bar(h), "Blog")!!
            // Waits for layout: in the mirrored bar Blog sits to the right of More.
            assertTrue(AppHarness.waitUntil { blog.x > AppHarness.findByText(bar(h), "More")!!.x })
        } finally {
            Locale.setDefault(before)
        }
    }

    @Test
    fun disabledBottomMenuShowsEmptyTabWithMenu() {
        // setBottomMenu(false) turns the bottom menu off in the backend's data before the app
        // loads it.
        AppHarness.boot().setBottomMenu(false)
        val h = home()
        // With no bar, home shows an empty fragment, and the side menu must still open.
        assertTrue(top(h) is EmptyFragment)
        assertEquals(View.GONE, bar(h).visibility)
        openMenu(h)
    }

    @Test
    fun allAppsButtonAndMenuRowOpenSignInNotFromStartUp() {
        AppHarness.boot()
        API.IS_DEMO = true
        val app = RuntimeEnvironment.getApplication()
        // Demo mode with a stored client id and secret.
        CMSSharePreferences.saveStringSharedPreferences(API.AMS_CLIENT_ID, "client_id", app)
        CMSSharePreferences.saveStringSharedPreferences(API.AMS_CLIENT_SECRET, "client_secret", app)
        val h = home()
        // Runs twice: first the button, then null, which stands for the side menu row.
        for (button in listOf(h.findViewById<View>(R.id.img_all_apps), null)) {
            while (AppHarness.nextStartedActivity() != null) Unit
            if (button == null) openMenu(h)
            (button ?: top(h)!!.requireView().findViewById(LR.id.ams_side_menu_all_apps)).performClick()
            val intent = AppHarness.nextStartedActivity()!!
            assertEquals(AuthActivity::class.java.name, intent.component!!.className)
            // The lookup's default is true, so the assertion fails if the extra is missing.
            assertFalse(intent.getBooleanExtra("FromStartUp", true))
        }
    }
}
