/*
 * Exercises the Blog tab's post list, search, sort, filter, category and tag screens, and the
 * details they open; the product list adapter is also tested on its own. start() boots the harness
 * and keeps the HomeActivity in home. shown<T>() waits there for the last visible fragment of a
 * type. posts() reads post ids from the list adapter's paging snapshot. Pages arrive
 * asynchronously, so awaitPosts() polls posts() until a condition holds. Every tap climbs to the
 * nearest clickable ancestor, clicks it, then makes one waitUntil pass with a condition that is
 * already true.
 */
package app.eltavia.android

import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.fragments.*
import com.obvomex.baselibrary.custompost.AMSPostListAdapter
import com.obvomex.baselibrary.custompost.AMSPostListValue
import com.obvomex.baselibrary.custompost.AMSProductListAdapter
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import kotlinx.coroutines.job
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import com.obvomex.baselibrary.R as LR

/** The post screens from the Blog tab against the stand-in backend, and the product list adapter. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostsTest {
    private lateinit var home: HomeActivity
    /**
     * Search for kotlin, the kotlin tag in the tag list, and the tag filter must each yield
     * exactly this set.
     */
    private val kotlinPosts = setOf("1001", "1008", "1022", "1032") // titles with "kotlin", tag 402 (1012 is a draft)

    /**
     * Returns the booted harness so a test can stop and restart it; home is set as a side effect.
     */
    private fun start(edit: ((JsonObject) -> Unit)? = null) = AppHarness.boot(edit = edit).also {
        home = AppHarness.follow(Robolectric.buildActivity(MainActivity::class.java).setup().get(), HomeActivity::class.java)
    }

    /** The shown screen of [cls] (the top one), waited for. */
    private inline fun <reified T : Fragment> shown(): T {
        var f: T? = null
        // The lambda assigns f, and check fails with the type name if no visible instance ever
        // appears. The last visible one wins, so a screen pushed over another of the same type,
        // like a sub-category, is the one returned.
        check(AppHarness.waitUntil { f = home.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.isVisible }; f != null }) { "${T::class.simpleName} not shown" }
        return f!!
    }
    private fun list() = shown<PostBlogListFragment>()

    private fun tap(v: View) {
        var c = v
        // If no ancestor has a listener, a null parent reaches the cast to View and the test
        // throws.
        while (!c.hasOnClickListeners()) c = c.parent as View
        c.performClick()
        AppHarness.waitUntil { true }
    }
    private fun tap(text: String, f: Fragment? = null) {
        // Looking inside f's view, when f is given, keeps the same text on a screen underneath
        // from being tapped by mistake.
        val root = f?.requireView() ?: home.window.decorView
        tap(AppHarness.findByText(root, text) ?: error("no \"$text\" in ${AppHarness.visibleTexts(root)}"))
    }
    private fun tap(f: Fragment, id: Int) = tap(f.requireView().findViewById<View>(id))
    private fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    private fun Fragment.find(text: String) = AppHarness.findByText(requireView(), text)
    private fun Fragment.texts() = AppHarness.visibleTexts(requireView())
    private fun Fragment.text(id: Int) = v<TextView>(id).text.toString()
    /**
     * Returns the resource id the drawable was made from, which tells the plain icon from the
     * selected one.
     */
    private fun icon(f: Fragment, id: Int) = shadowOf(f.v<ImageView>(id).drawable).createdFromResId
    private fun back(f: Fragment) = tap(f, LR.id.ams_title_left_button)
    /**
     * Opens the sort sheet from the list's sort button and taps the option labelled with the given
     * string resource.
     */
    private fun sortBy(text: Int) {
        tap(list(), LR.id.ams_post_sort)
        tap(home.getString(text), shown<PostSortFragment>())
    }

    /**
     * The snapshot holds only the pages loaded so far, so its size grows as the list pages on. The
     * !! on itemId fails on a row without an id.
     */
    private fun posts(list: Fragment) = (list.v<RecyclerView>(LR.id.ams_post_recycler).adapter as AMSPostListAdapter)
        .snapshot().items.map { it.itemId!! }

    /** The post ids [list] shows once [done] holds for them. */
    private fun awaitPosts(list: Fragment, done: (List<String>) -> Boolean): List<String> {
        check(AppHarness.waitUntil { done(posts(list)) }) { "posts now: ${posts(list)}" }
        return posts(list)
    }

    @Test
    fun blogTabPagesThroughAllPublishedPostsAndOpensOne() {
        // The first post has no image: it is listed all the same.
        start { it.getAsJsonArray("posts")[0].asJsonObject.add("sourceFile", JsonNull.INSTANCE) }
        val list = list()
        // The post without an image still comes first.
        assertEquals("1001", awaitPosts(list) { it.isNotEmpty() }[0])
        assertNotNull(list.find("30 Jun 2025"))
        AppHarness.screenshot(home, File("target/shots/post_list.png"))
        val rv = list.v<RecyclerView>(LR.id.ams_post_recycler)
        assertTrue(rv.layoutManager is GridLayoutManager)
        // At its end the list asks for the next page (10 a page) until all 30 published posts came.
        check(AppHarness.waitUntil { rv.scrollToPosition(posts(list).size - 1); posts(list).size >= 30 })
        // A set size of 30 also rules out a post repeated across page boundaries.
        assertEquals(30, posts(list).toSet().size)
        assertFalse("a draft is left out", "1012" in posts(list))
        // Scrolls back to the top so the second post's row is on screen for the tap by title.
        rv.scrollToPosition(0)
        AppHarness.waitUntil { true }
        tap("Ten tips for faster page loads")
        val detail = shown<PageDetailFragment>()
        assertEquals("1002", detail.requireArguments().getString(API.POST_ID))
        assertTrue(AppHarness.waitUntil { detail.find("Ten tips for faster page loads") != null })
    }

    @Test
    fun searchFindsByTermAndKeepsItInTheRecentList() {
        start()
        tap(list(), LR.id.ams_title_right_button)
        val search = shown<PostSearchFragment>()
        val field = search.v<EditText>(R.id.edt_search)
        // Searching with an empty field puts the empty-search message on the field as its error.
        tap(search, R.id.btn_search)
        assertEquals(home.getString(R.string.post_search_empty), field.error)
        field.setText("kotlin")
        tap(search, R.id.btn_search)
        assertEquals(kotlinPosts, awaitPosts(list()) { it.size == 4 }.toSet())
        // Running a search stores its term in the recent searches.
        assertEquals(listOf("kotlin"), APIData.getInstance().getPostSearchData(home))
        // Going back from the results returns to the search screen, whose recent list now holds
        // the term.
        back(list())
        val recent = shown<PostSearchFragment>().v<View>(R.id.recent_search_list)
        tap(AppHarness.findByText(recent, "kotlin")!!)
        assertEquals(kotlinPosts, awaitPosts(list()) { it.size == 4 }.toSet())
        back(list())
        // The search screen's end icon clears the stored recent searches, and the row disappears
        // from the recent list.
        tap(shown<PostSearchFragment>(), R.id.img_search_end)
        assertEquals(listOf<String>(), APIData.getInstance().getPostSearchData(home))
        assertNull(AppHarness.findByText(recent, "kotlin"))
    }

    @Test
    fun eachSortOrderReordersTheList() {
        start()
        val list = list()
        awaitPosts(list) { it.isNotEmpty() }
        // Counts the child jobs of both the fragment's scope and its view's scope, so collectors
        // left over from earlier loads would raise the count.
        fun jobs() = listOf(list.lifecycleScope, list.viewLifecycleOwner.lifecycleScope).sumOf { it.coroutineContext.job.children.count() }
        val firstJobs = jobs()
        sortBy(R.string.post_sort_asc)
        // Ascending order puts 1034 then 1032 first, and the sort icon switches to its selected
        // form.
        awaitPosts(list) { it.take(2) == listOf("1034", "1032") }
        assertEquals(R.drawable.menu_sort_select, icon(list, LR.id.ams_post_sort))
        sortBy(R.string.post_sort_featured)
        awaitPosts(list) { it.take(5) == listOf("1003", "1008", "1015", "1022", "1030") }
        sortBy(R.string.post_sort_desc)
        // Descending order brings back the order of the first load, 1001 then 1002.
        awaitPosts(list) { it.take(2) == listOf("1001", "1002") }
        // Each reload replaced the collectors of the one before: no more run than after the first load.
        assertTrue("${jobs()} jobs, first $firstJobs", AppHarness.waitUntil { jobs() == firstJobs })
    }

    /** Opens the filter screen of [list] and picks [tag] in its tag list. */
    private fun pickTag(list: Fragment, tag: String): FilterFragment {
        // The route goes from the filter button to the tag row, the tag screen and the tag, then
        // back. The filter screen stays open and counts the pick.
        tap(list, LR.id.ams_post_filter)
        tap(shown<FilterFragment>(), R.id.layout_tags)
        val tags = shown<PostFilterTagFragment>()
        tap(tag, tags)
        back(tags)
        return shown<FilterFragment>()
    }

    @Test
    fun filterByCategoryAndTagNarrowsTheListAndClearRestoresIt() {
        start()
        val list = list()
        val before = awaitPosts(list) { it.size >= 10 }
        var filter = pickTag(list, "tips")
        assertEquals("Tags(1)", filter.text(R.id.txt_tags))
        tap(filter, R.id.layout_categories)
        val cats = shown<PostFilterCategoryFragment>()
        tap("Beginner guides", cats)
        back(cats)
        assertEquals("Category (1)", filter.text(R.id.txt_cat))
        AppHarness.screenshot(home, File("target/shots/filter.png"))
        // Apply keeps both picks, so only posts that are in the category and carry the tag remain.
        tap(filter, R.id.btnApply)
        assertEquals(setOf("1002", "1005", "1011", "1022", "1028"), awaitPosts(list) { it.size == 5 }.toSet()) // category 306 and tag 405
        assertEquals(R.drawable.menu_filter_select, icon(list, LR.id.ams_post_filter))
        tap(list, LR.id.ams_post_filter)
        filter = shown<FilterFragment>()
        // The title bar's right button clears every pick, and both labels lose their counts.
        tap(filter, LR.id.ams_title_right_button)
        assertEquals("Category Tags", filter.text(R.id.txt_cat) + " " + filter.v<TextView>(R.id.txt_tags).text)
        // After Clear, a category picked again filters by it alone: the cleared tag stays cleared.
        tap(filter, R.id.layout_categories)
        tap("Beginner guides", shown<PostFilterCategoryFragment>())
        back(shown<PostFilterCategoryFragment>())
        tap(filter, R.id.btnApply)
        // The category alone gives 7 posts, which include the 5 that also had the tag.
        assertEquals(setOf("1001", "1002", "1005", "1011", "1015", "1022", "1028"), awaitPosts(list) { it.size == 7 }.toSet())
        tap(list, LR.id.ams_post_filter)
        filter = shown<FilterFragment>()
        tap(filter, LR.id.ams_title_right_button)
        tap(filter, R.id.btnApply)
        // Clearing and applying again brings back the unfiltered list, compared on its first page,
        // and the filter icon returns to plain.
        awaitPosts(list) { it.take(10) == before.take(10) }
        assertEquals(R.drawable.menu_filter, icon(list, LR.id.ams_post_filter))
    }

    @Test
    fun categoryTreeOpensASubListAndACategorysPosts() {
        start()
        tap("Categories")
        val top = shown<PostCategoryFragment>()
        check(AppHarness.waitUntil { top.texts().containsAll(listOf("Guides", "News", "Reviews", "Security")) })
        // A parent's arrow pushes a new category screen of the same type, headed by the parent and
        // followed by its children.
        tap((top.find("News")!!.parent as View).findViewById<View>(LR.id.ams_page_row_arrow))
        val sub = shown<PostCategoryFragment>()
        assertTrue(sub !== top && sub.texts().containsAll(listOf("News", "Company news", "Industry news")))
        // Tapping a category opens its post list, titled with the category's name.
        tap("Company news", sub)
        val list = list()
        assertEquals(setOf("1003", "1007", "1010", "1021", "1031"), awaitPosts(list) { it.size == 5 }.toSet())
        assertNotNull(list.find("Company news"))
        // A category's list keeps its category: the filter offers only tags, which narrow it further.
        val filter = pickTag(list, "release")
        assertEquals(View.GONE, filter.v<View>(R.id.layout_categories).visibility)
        tap(filter, R.id.btnApply)
        // The release tag narrows the Company news posts to a single one.
        awaitPosts(list) { it == listOf("1003") }
    }

    @Test
    fun tagListOpensATagsPosts() {
        start()
        tap("More")
        tap("Tags")
        val tags = shown<PostTagsFragment>()
        check(AppHarness.waitUntil { tags.texts().containsAll(listOf("android", "kotlin", "design")) })
        // The list has eight tags in all, more than the three checked by text.
        assertEquals(8, tags.v<RecyclerView>(LR.id.ams_page_list_recycler).adapter!!.itemCount)
        tap("kotlin", tags)
        assertEquals(kotlinPosts, awaitPosts(list()) { it.size == 4 }.toSet())
    }

    @Test
    fun aPostWhoseDetailWasOpenedIsStillListedAfterARefresh() {
        start()
        val list = list()
        awaitPosts(list) { it.take(2) == listOf("1001", "1002") }
        tap("Ten tips for faster page loads")
        val detail = shown<PageDetailFragment>()
        check(AppHarness.waitUntil { detail.find("Ten tips for faster page loads") != null })
        back(detail)
        // A pull to refresh: the list loads again from its first page.
        val adapter = list.v<RecyclerView>(LR.id.ams_post_recycler).adapter as AMSPostListAdapter
        val states = mutableListOf<LoadState>()
        // Every refresh load state is recorded, so the wait can see that a new load started and
        // ended. The idle state from before the refresh alone does not satisfy it.
        adapter.addLoadStateListener { states.add(it.refresh) }
        adapter.refresh()
        check(AppHarness.waitUntil { states.any { it is LoadState.Loading } && states.last() is LoadState.NotLoading })
        // After the refresh the list still starts with 1001 and 1002, so the post whose detail was
        // opened kept its place.
        assertEquals(listOf("1001", "1002"), posts(list).take(2))
    }

    @Test
    fun postListShowsTimeOutAndRetries() {
        val b = start()
        val list = list()
        awaitPosts(list) { it.isNotEmpty() }
        // The port is kept so the harness can come back at the same address the app already uses.
        val port = java.net.URI(b.baseUrl()).port
        b.stop()
        // With the server stopped, the load a new sort starts fails, and the list shows the
        // time-out text.
        sortBy(R.string.post_sort_asc)
        check(AppHarness.waitUntil { list.find(home.getString(LR.string.ams_post_timeout)) != null })
        b.start(port)
        tap("Retry", list)
        // Retry reloads in the ascending order chosen while the server was down.
        awaitPosts(list) { it.firstOrNull() == "1034" }
    }

    @Test
    fun retryAfterASortChosenOfflineLoadsTheListInThatOrder() {
        start()
        val list = list()
        awaitPosts(list) { it.take(2) == listOf("1001", "1002") }
        val net = home.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        val cm = shadowOf(home.getSystemService(ConnectivityManager::class.java))
        cm.setActiveNetworkInfo(null)
        sortBy(R.string.post_sort_asc)
        // Asserted right after the sort tap, with no wait: the no-internet text shows without any
        // request being made.
        assertNotNull(list.find(home.getString(LR.string.ams_post_no_internet)))
        cm.setActiveNetworkInfo(net)
        tap("Retry", list)
        // Retry loads in the order that was chosen offline.
        awaitPosts(list) { it.take(2) == listOf("1034", "1032") }
    }

    @Test
    fun productAdapterShowsStockPriceRatingDiscountAndCart() {
        // A bare activity hosts the adapter directly, outside the app's screens.
        val a = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        // lamp is on sale, rated, and stocked at 2 with a 20 percent discount. chair is out of
        // stock, with no rating or discount set.
        val lamp = AMSPostListValue(itemId = "p1", showOutOfStock = 1, stockString = "In stock",
            stockStatus = true, price = "$10", salePrice = "$8", onSale = true, enableRating = true, ratingCount = 4, reviews = "3.5",
            stockQuantity = 2, type = "simple", enableDiscount = true, showDiscountPercentage = 1, discountPercentage = "20")
        val chair = AMSPostListValue(itemId = "p2", showOutOfStock = 1, stockString = "Out of stock", price = "$5", salePrice = "$4")
        // Grid and list layouts must bind the same way.
        for (grid in listOf(true, false)) {
            val clicks = mutableListOf<Pair<String?, Int>>()
            // The callback gets the item, whether a cart button fired, and a count. The test
            // records the item id for cart changes and open for a plain tap.
            val adapter = AMSProductListAdapter(a, grid) { item, isCart, n -> clicks.add((if (isCart) item.itemId else "open") to n) }
            val rv = RecyclerView(a).also { it.layoutManager = LinearLayoutManager(a); it.adapter = adapter; a.setContentView(it) }
            adapter.submitData(a.lifecycle, PagingData.from(listOf(lamp, chair)))
            check(AppHarness.waitUntil { rv.childCount == 2 })
            val (r1, r2) = rv.getChildAt(0) to rv.getChildAt(1)
            fun t(r: View, id: Int) = r.findViewById<TextView>(id)
            // The price view shows the regular price, then the sale price after a space.
            assertEquals(listOf("In stock", "$10 $8", "(4)", "20%"),
                listOf(LR.id.tv_stock, LR.id.postDateView, LR.id.tv_rating_count, LR.id.tv_discount_percent).map { t(r1, it).text.toString() })
            assertEquals(3.5f, r1.findViewById<RatingBar>(LR.id.rb_product_rating).rating)
            // chair is not on sale, so only its regular price follows the stock text.
            assertEquals("Out of stock $5", "${t(r2, LR.id.tv_stock).text} ${t(r2, LR.id.postDateView).text}")
            assertEquals(listOf(0xFF58D16C.toInt(), 0xFFFF0000.toInt()), listOf(r1, r2).map { t(it, LR.id.tv_stock).currentTextColor })
            // An out-of-stock row hides the cart area but keeps its space, and removes the rating
            // and the discount badge entirely.
            assertEquals(listOf(View.INVISIBLE, View.GONE, View.GONE),
                listOf(LR.id.rl_cart, LR.id.rb_product_rating, LR.id.cv_post_percentage).map { r2.findViewById<View>(it).visibility })
            // Opening the row, adding to the cart and one plus give the callbacks open 0, p1 1 and
            // p1 2.
            for (id in listOf(LR.id.grid_view_items, LR.id.iv_add_to_cart, LR.id.iv_plus)) tap(r1.findViewById<View>(id))
            r1.findViewById<View>(LR.id.iv_plus).performClick() // past the stock of 2: shakes, no callback
            assertNotNull(r1.findViewById<View>(LR.id.rl_cart).animation)
            // The count stays at 2, the stock quantity, after the refused plus.
            assertEquals("2", t(r1, LR.id.tv_cart).text.toString())
            // Two minus taps take the count from 2 to 0, which brings back the add-to-cart button
            // and adds p1 1 and p1 0 to the clicks.
            repeat(2) { tap(r1.findViewById<View>(LR.id.iv_minus)) }
            assertEquals(View.VISIBLE, r1.findViewById<View>(LR.id.iv_add_to_cart).visibility)
            assertEquals(listOf("open" to 0, "p1" to 1, "p1" to 2, "p1" to 1, "p1" to 0), clicks)
        }
        // A row bound again shows its new item's stock text and rating, none of the old item's.
        val adapter = AMSProductListAdapter(a, false) { _, _, _ -> }
        val bare = AMSPostListValue(itemId = "p3", showOutOfStock = 1, enableRating = true, price = "$3")
        adapter.submitData(a.lifecycle, PagingData.from(listOf(bare, lamp)))
        check(AppHarness.waitUntil { adapter.itemCount == 2 })
        // One view holder is bound to items 0, 1 and 0 in turn, to check that each bind resets
        // what the one before set.
        val row = adapter.onCreateViewHolder(RecyclerView(a).also { it.layoutManager = LinearLayoutManager(a) }, 0)
        val stock = row.itemView.findViewById<TextView>(LR.id.tv_stock)
        adapter.onBindViewHolder(row, 0)
        // bare has no stock string, so its stock line is hidden.
        assertEquals(View.GONE, stock.visibility)
        adapter.onBindViewHolder(row, 1)
        assertEquals(View.VISIBLE to "In stock", stock.visibility to stock.text.toString())
        adapter.onBindViewHolder(row, 0)
        // Binding bare again gives a rating of 0 rather than lamp's leftover 3.5.
        assertEquals(0f, row.itemView.findViewById<RatingBar>(LR.id.rb_product_rating).rating)
    }
}
