/*
 * Drives the app's home screen under Robolectric on a tall screen so that every block lays out,
 * and checks the page tree, the page and post detail screens, banner placement, the detail buttons
 * and the gallery, and the failure panels. Each test calls home() first, because home() stores the
 * HomeActivity that every later helper reads. view() finds only shown TextViews by their trimmed
 * text. tap() waits for a match, then climbs from it to the nearest ancestor with a click
 * listener. top() takes the last visible fragment, and back(), blocks() and the detail checks all
 * act on it.
 */
package app.eltavia.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.ui.activities.GalleryActivity
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.fragments.CustomWebFragment
import app.eltavia.android.ui.fragments.PageDetailFragment
import app.eltavia.android.ui.fragments.PostBlogListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.io.File
import com.obvomex.baselibrary.R as LR

/** Pages, page and post detail, detail actions, gallery and ads. A tall screen lays out every block. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h3000dp")
class PagesTest {
    /**
     * Set only by home(). A test that skips home() fails on the first helper with an uninitialised
     * property.
     */
    private lateinit var a: HomeActivity

    /**
     * Boots the harness, passing on the optional edit of its JSON data. It then starts
     * MainActivity and follows it to the HomeActivity it opens. The base URL is returned so a test
     * can compare it with URLs the app builds.
     */
    private fun home(edit: ((JsonObject) -> Unit)? = null): String {
        val base = AppHarness.boot(edit = edit).baseUrl()
        a = AppHarness.follow(Robolectric.buildActivity(MainActivity::class.java).setup().get(), HomeActivity::class.java)
        return base
    }

    private fun shown() = AppHarness.visibleTexts(a.window.decorView)
    /**
     * Returns null while no shown TextView matches, so a hit means the text is on screen with all
     * its ancestors visible and attached.
     */
    private fun view(text: String): View? =
        all(a.window.decorView, TextView::class.java).firstOrNull { it.isShown && it.text.toString().trim() == text }
    /**
     * Asserts the result of waitUntil; on failure the message lists every text visible at that
     * moment.
     */
    private fun waitFor(text: String) = assertTrue("no '$text' in ${shown()}", AppHarness.waitUntil { view(text) != null })

    private fun tap(text: String) {
        waitFor(text)
        var v = view(text)
        // The matching TextView is often only a label inside a clickable row. If no ancestor has a
        // listener, v ends as null and the !! fails the test.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    /**
     * last throws when nothing is visible. Of the visible fragments, the most recently added is
     * the screen on top.
     */
    private fun top(): Fragment = a.supportFragmentManager.fragments.last { it.isVisible }
    /**
     * Going back means pressing the left button in the top fragment's title bar.
     */
    private fun back() = top().requireView().findViewById<View>(LR.id.ams_title_left_button).performClick()

    /**
     * Depth-first walk that collects v and its matching descendants, parents before children and
     * children in index order. The index-based picks below rely on this order.
     */
    private fun <T : View> all(v: View, cls: Class<T>, out: MutableList<T> = mutableListOf()): List<T> {
        if (cls.isInstance(v)) out.add(cls.cast(v)!!)
        if (v is ViewGroup) for (i in 0 until v.childCount) all(v.getChildAt(i), cls, out)
        return out
    }

    /**
     * Takes the first RecyclerView under the top fragment in tree order, which on a detail screen
     * is its block list.
     */
    private fun blocks() = all(top().requireView(), RecyclerView::class.java)[0]
    private fun shot(name: String) {
        // Waits up to 5000 for every ImageView in the blocks to get a drawable, so the shot shows
        // loaded images. The result is not checked, so a timeout still takes the shot.
        AppHarness.waitUntil(5000) { all(blocks(), ImageView::class.java).all { it.drawable != null } }
        AppHarness.screenshot(a, File("target/shots/$name.png"))
    }

    @Test
    fun pagesTabShowsPublishedTreeAndChildOpensDetail() {
        // A published page with no level has no place in the tree: the rest is listed.
        home { it.getAsJsonArray("pages").add(JsonObject().apply { addProperty("id", "2011"); addProperty("title", "Unfiled"); add("level", JsonNull.INSTANCE) }) }
        tap("Pages")
        waitFor("About us")
        // Published pages only, the top level sorted by title, children closed until the arrow opens them.
        assertEquals(listOf("About us", "All blocks", "Contact", "Services"), rows())
        // The arrow sits in the same row as the title TextView, so it is looked up from the
        // title's parent. These are the two parents with children.
        for (parent in listOf("About us", "Services"))
            (view(parent)!!.parent as View).findViewById<View>(LR.id.ams_page_row_arrow).performClick()
        AppHarness.waitUntil { view("Our team") != null }
        // Each opened parent's children follow it directly, and the other top-level rows keep
        // their place.
        assertEquals(listOf("About us", "Our team", "History", "All blocks", "Contact", "Services", "Consulting", "Support plans"), rows())
        tap("Our team")
        waitFor("The Our team page of Eltavia.")
        assertTrue(top() is PageDetailFragment)
        back()
        // After going back, a child of Services is still shown, so the tree kept its open state.
        waitFor("Consulting")
    }

    /**
     * Keeps the texts from the first tree row on, minus the arrow glyph and any banner label,
     * leaving only the row titles in screen order.
     */
    private fun rows() = shown().dropWhile { it != "About us" }.filter { it != "›" && !it.startsWith("Ad:") }

    @Test
    fun bannersShowWhereMonetizationAsks() {
        home()
        // Places a banner by the screen y of its label. A label above half the decor view's height
        // counts as top, anything lower as bottom.
        fun at(unit: String): String {
            waitFor("Ad: $unit")
            val p = IntArray(2)
            view("Ad: $unit")!!.getLocationOnScreen(p)
            return if (p[1] < a.window.decorView.height / 2) "top" else "bottom"
        }
        assertEquals("top", at("eltavia-banner-blog-list"))
        tap("Website")
        assertEquals("bottom", at("eltavia-banner-web"))
        tap("Pages")
        assertEquals("bottom", at("eltavia-banner-page-list"))
        tap("Contact")
        assertEquals("bottom", at("eltavia-banner-detail"))
        back()
        // With the detail screens' toggle off, a detail shows no banner.
        val s = APIData.getInstance().getSettingsData(a)!!
        // The cached settings are replaced by a copy in which only the Android detail-screen
        // toggle is set to 0. The next detail opened sees this copy.
        APIData.getInstance().settingsData = s.copy(app_monetization = s.app_monetization!!.copy(
            android = s.app_monetization!!.android!!.copy(pageOrBlogDetailPageToggle = 0)))
        tap("Contact")
        waitFor("The Contact page of Eltavia.")
        assertFalse(shown().any { it.startsWith("Ad:") })
    }

    @Test
    fun pageShowsEveryActiveBlockInPositionOrder() {
        home()
        tap("More")
        tap("All blocks")  // the "All blocks" item of the More tab: GET pages/2001
        waitFor("Call us")
        // Takes the texts from the page title on. t[2] is the rich text block with its lines
        // joined by newlines, so it is checked by prefix only.
        val t = shown().dropWhile { it != "All blocks" }
        assertEquals(listOf("All blocks", "Every block in order"), t.take(2))
        assertTrue(t[2], t[2].startsWith("This text has bold, italic and a link.\nFirst point\nSecond point"))
        assertEquals(listOf("fun greet(name: String) = \"Hello, \$name\"", "Open the About page", "Read the welcome post",
            "Visit the website", "Email us", "Call us", "▶", "Ad: eltavia-banner-detail"), t.drop(3))
        val page = blocks()
        // 19 active blocks (the switched-off paragraph left out); the embeds in order; a 4-image gallery.
        assertEquals(19, page.adapter!!.itemCount)
        assertEquals(listOf("https://www.youtube.com/embed/EltaviaYT01", "https://player.vimeo.com/video/100200300",
            "https://www.facebook.com/plugins/video.php?href=https://www.facebook.com/eltavia/videos/1001/"),
            all(page, WebView::class.java).map { shadowOf(it).lastLoadedUrl })
        // Only gallery images carry click listeners, so counting clickable ImageViews counts
        // gallery items.
        assertEquals(4, all(page, ImageView::class.java).count { it.hasOnClickListeners() })
        shot("page")
    }

    @Test
    fun postShowsDateAuthorChipsAndRelatedPosts() {
        home()
        tap("Getting started with Kotlin on Android")
        waitFor("Related posts")
        AppHarness.waitUntil { view("Ten tips for faster page loads") != null }
        val t = shown()
        // The author line joins the author and the date with two spaces on each side of a middle
        // dot.
        for (text in listOf("Mara Linde  ·  30 Jun 2025", "Beginner guides", "android", "kotlin", "A beginner's guide to app analytics"))
            assertTrue("no '$text' in $t", text in t)
        shot("post")
        // Related posts share the category and leave out the post itself.
        assertEquals(1, t.count { it == "Getting started with Kotlin on Android" })
        // A category chip and a tag chip open the post list filtered by that id.
        for ((chip, key, id, title) in listOf(listOf("Beginner guides", API.CATEGORY_ID, "306", "Writing clear release notes"),
                listOf("kotlin", API.TAG_ID, "402", "Kotlin coroutines in practice"))) {
            tap(chip)
            waitFor(title)
            val list = top()
            assertTrue(list is PostBlogListFragment)
            // The list receives the chip's id as a one-element string list under API.CATEGORY_ID
            // or API.TAG_ID.
            assertEquals(listOf(id), list.requireArguments().getStringArrayList(key))
            // For each chip, one post outside the chosen category or tag must be missing from the
            // filtered list.
            assertFalse(if (id == "306") "Eltavia 2.0 release notes" in shown() else "Ten tips for faster page loads" in shown())
            back()
            waitFor("Related posts")
        }
        // Tapping a related post opens its own detail, which is recognised by its different author
        // line.
        tap("Ten tips for faster page loads")
        waitFor("Tomas Reyes  ·  27 Jun 2025")
    }

    /** A post whose list entry has no category list keeps its heading, date and author. */
    @Test
    fun postWithoutCategoriesKeepsItsHeading() {
        home()
        tap("Getting started with Kotlin on Android")
        waitFor("Mara Linde  ·  30 Jun 2025")
        back()
        // Strips the categories from post 1001's cached list entry. The detail is then opened
        // straight from a fragment with the post id and FROM_POST set, while the altered entry is
        // still in the cache.
        val hash = APIData.getInstance().postListHash
        hash["1001"] = hash["1001"]!!.copy(categories = null)
        a.addFragment(PageDetailFragment().apply { arguments = Bundle().apply { putString(API.POST_ID, "1001"); putBoolean(API.FROM_POST, true) } })
        waitFor("Mara Linde  ·  30 Jun 2025")
    }

    @Test
    fun detailButtonsAndGalleryFireTheirActions() {
        val base = home()
        tap("Pages")
        tap("All blocks")
        waitFor("Call us")
        tap("Email us")
        // The email button starts a SENDTO intent with a mailto address, and the call button a
        // DIAL intent with a tel number.
        AppHarness.nextStartedActivity()!!.let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:hello@eltavia.test", it.dataString) }
        tap("Call us")
        AppHarness.nextStartedActivity()!!.let { assertEquals(Intent.ACTION_DIAL, it.action); assertEquals("tel:+6495550100", it.dataString) }
        tap("Open the About page")
        waitFor("The About us page of Eltavia.")
        back()
        tap("Read the welcome post")
        waitFor("Mara Linde  ·  30 Jun 2025")
        back()
        tap("Visit the website")
        AppHarness.waitUntil { top() is CustomWebFragment }
        // The website button opens the in-app web fragment, passing a URL built on the harness
        // base under the url argument.
        assertEquals(base + "web/about", top().requireArguments().getString("url"))
        back()
        waitFor("Call us")
        // The third gallery image opens the gallery at that image.
        all(blocks(), ImageView::class.java).filter { it.hasOnClickListeners() }[2].performClick()
        val intent = AppHarness.nextStartedActivity()!!
        assertEquals(GalleryActivity::class.java.name, intent.component!!.className)
        // The gallery is given all four images, not just the tapped one.
        assertEquals(4, intent.getStringArrayListExtra("imageList")!!.size)
        val gallery = AppHarness.launch(intent)
        val pager = gallery.findViewById<RecyclerView>(R.id.gallery_recycler)
        // The pager reaches the tapped index only after launch, so the test waits for position 2
        // before asserting it.
        AppHarness.waitUntil { (pager.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() == 2 }
        assertEquals(2, (pager.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals(4, pager.adapter!!.itemCount)
    }

    @Test
    fun failuresShowTheMessagesTheCodeNames() {
        home()
        val cm = shadowOf(a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The real active network is kept in online so it can be restored through the shadow.
        val online = (a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        cm.setActiveNetworkInfo(null)
        tap("Pages")
        waitFor(a.getString(LR.string.ams_page_no_internet))
        cm.setActiveNetworkInfo(online)
        // Retry reloads the page list once the network is back.
        tap("Retry")
        waitFor("About us")
        // A page the backend does not serve (a draft) shows the time-out panel.
        a.addFragment(PageDetailFragment().apply { arguments = Bundle().apply { putString(API.PAGE_ID, "2009") } })
        waitFor(a.getString(LR.string.ams_page_timeout))
        // A post that fails to load shows the error dialog.
        a.addFragment(PageDetailFragment().apply { arguments = Bundle().apply { putString(API.POST_ID, "1012"); putBoolean(API.FROM_POST, true) } })
        assertTrue(AppHarness.waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        // The dialog is searched through its own window, since it is not in the activity's view
        // tree.
        assertTrue("Please try again later!" in AppHarness.visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView))
    }
}
