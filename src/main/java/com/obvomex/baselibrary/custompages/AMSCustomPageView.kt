/*
 * Shows a page's blocks in one RecyclerView, with the related-post heading and list chained after
 * them through a ConcatAdapter. The host calls setViewAdapter and then createPageView, then
 * optionally createPostList, and then feeds posts through updateListView. Calling createPageView
 * again drops the related list. Title-bar and Retry taps reach whatever listener is current, and
 * setPageListener and setViewAdapter copy it onto the page adapter in either order. onPause and
 * onResume walk the list's view tree to pause or resume embedded players.
 */
package com.obvomex.baselibrary.custompages

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.paging.PagingData
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.custompost.AMSPostListAdapter
import com.obvomex.baselibrary.custompost.AMSPostListValue
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener
import com.obvomex.baselibrary.utils.CommonUtils

/**
 * The page or post detail screen: a title bar, the blocks of an AMSCustomPageAdapter, optionally
 * the related posts below them, a time-out panel and the two ad slots.
 */
class AMSCustomPageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val titleBar: AMSTitleBar
    private val recycler: RecyclerView
    private val timeoutView: View
    private val timeoutText: TextView
    val topAdView: LinearLayout
    val bottomAdView: LinearLayout

    /**
     * Read only when a tap happens by the closures in init, so a listener set after construction
     * still receives title-bar and Retry taps.
     */
    private var listener: AMSCustomPageListener? = null
    private var pageAdapter: AMSCustomPageAdapter? = null
    private var concatAdapter: ConcatAdapter? = null
    private var relatedAdapter: AMSPostListAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ams_custom_page_view, this, true)
        titleBar = findViewById(R.id.ams_page_title_bar)
        recycler = findViewById(R.id.ams_page_recycler)
        timeoutView = findViewById(R.id.ams_timeout_view)
        timeoutText = findViewById(R.id.ams_timeout_text)
        topAdView = findViewById(R.id.ams_page_top_ad)
        bottomAdView = findViewById(R.id.ams_page_bottom_ad)
        recycler.layoutManager = LinearLayoutManager(context)

        titleBar.setLeftButton(AMSTitleBar.LeftButtonType.BACK)
        titleBar.setTitleBarListener(object : AMSTitleBarListener {
            override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
                listener?.onLeftButtonClick(leftButton)
            }
        })
        findViewById<Button>(R.id.ams_timeout_retry).setOnClickListener {
            listener?.onRefreshButtonClick()
        }
    }

    fun setLeftButton(leftButton: AMSTitleBar.LeftButtonType) {
        titleBar.setLeftButton(leftButton)
    }

    fun setPageListener(pageListener: AMSCustomPageListener) {
        listener = pageListener
        // Also pushes the listener into an adapter that is already set; setViewAdapter does the
        // reverse, so the two calls may come in either order.
        pageAdapter?.pageListener = pageListener
    }

    fun setViewAdapter(adapter: AMSCustomPageAdapter) {
        pageAdapter = adapter
        // Overwrites any listener already on the adapter, with null when setPageListener has not
        // run yet.
        adapter.pageListener = listener
    }

    /** Shows the blocks of the adapter given to setViewAdapter. */
    fun createPageView() {
        // Without an adapter from setViewAdapter, nothing changes.
        val adapter = pageAdapter ?: return
        timeoutView.visibility = View.GONE
        recycler.visibility = View.VISIBLE
        // A fresh ConcatAdapter holding only the blocks replaces the old one, so a related list
        // from an earlier createPostList is dropped, and updateListView does nothing until
        // createPostList runs again.
        relatedAdapter = null
        concatAdapter = ConcatAdapter(adapter)
        // Replaces a two-column grid that an earlier createPostList may have installed.
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = concatAdapter
    }

    /**
     * Adds the related-post list (the post list's rows, grid tiles in two columns when isGrid)
     * under the blocks. Its posts come through updateListView; the "Related posts" heading shows
     * once there are any.
     */
    fun createPostList(isGrid: Boolean) {
        // Without a prior createPageView, an empty ConcatAdapter is made and installed, so the
        // related list can stand alone.
        val concat = concatAdapter ?: ConcatAdapter().also {
            concatAdapter = it
            recycler.adapter = it
        }
        val related = AMSPostListAdapter(context, isGrid) { listener?.onItemPostClick(it) }
        val header = RelatedHeaderAdapter()
        // The heading follows the related list's item count: inserts, removals and full changes
        // each re-check it, so the heading appears with the first post and goes when the list
        // empties.
        related.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = header.show(related.itemCount > 0)
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = header.show(related.itemCount > 0)
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = header.show(related.itemCount > 0)
        })
        // The order matters: the heading sits between the blocks and the posts.
        concat.addAdapter(header)
        concat.addAdapter(related)
        relatedAdapter = related
        if (isGrid) {
            val grid = GridLayoutManager(context, 2)
            grid.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Everything before the posts (the blocks and the heading) spans both columns.
                    // With 5 blocks, the heading and 4 posts, 10 minus 4 gives 6, so positions 0
                    // to 5 take span 2 and 6 to 9 take one column each.
                    val before = concat.itemCount - related.itemCount
                    return if (position >= before) 1 else 2
                }
            }
            recycler.layoutManager = grid
        }
    }

    /** Hands a page of related posts to the list made by createPostList. */
    fun updateListView(pagingData: PagingData<AMSPostListValue>) {
        val related = relatedAdapter ?: return
        // Paging needs a lifecycle. The view tree's owner is tried first, then the context if it
        // is itself a LifecycleOwner.
        val owner = ViewTreeLifecycleOwner.get(this) ?: (context as? LifecycleOwner)
        if (owner == null) {
            CommonUtils.showLogsError("AMSCustomPageView: no lifecycle to show related posts")
            return
        }
        related.submitData(owner.lifecycle, pagingData)
    }

    /** The time-out panel, or with noInternet the no-connection text; Retry calls onRefreshButtonClick. */
    @JvmOverloads
    fun showTimeOut(noInternet: Boolean = false) {
        timeoutText.setText(if (noInternet) R.string.ams_page_no_internet else R.string.ams_page_timeout)
        // Only the list is hidden; the title bar and ad slots stay, and createPageView brings the
        // list back.
        recycler.visibility = View.GONE
        timeoutView.visibility = View.VISIBLE
    }

    /** Pauses the video and embed players of the page (the host's onPause or hide). */
    fun onPause() {
        // Only views currently laid out in the list are visited. WebViews get onPause, and
        // VideoViews are paused only while playing.
        forEachPlayer(recycler) { view ->
            when (view) {
                is WebView -> view.onPause()
                is VideoView -> if (view.isPlaying) view.pause()
            }
        }
    }

    fun onResume() {
        // Only WebViews are resumed; VideoViews are not restarted here.
        forEachPlayer(recycler) { view -> if (view is WebView) view.onResume() }
    }

    /**
     * Depth-first walk: a WebView or VideoView is handed to action and its own children are not
     * searched; other ViewGroups are descended into.
     */
    private fun forEachPlayer(group: ViewGroup, action: (View) -> Unit) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is WebView || child is VideoView) action(child)
            else if (child is ViewGroup) forEachPlayer(child, action)
        }
    }

    /** The "Related posts" heading: one row while the related list has posts, else none. */
    private class RelatedHeaderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Tracks whether the single heading row exists, so show notifies only on a real change and
         * the ConcatAdapter never gets a duplicate insert or removal.
         */
        private var visible = false

        fun show(show: Boolean) {
            if (show == visible) return
            visible = show
            if (show) notifyItemInserted(0) else notifyItemRemoved(0)
        }

        override fun getItemCount() = if (visible) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            val density = parent.resources.displayMetrics.density
            text.setText(R.string.ams_related_posts)
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            text.setTypeface(text.typeface, Typeface.BOLD)
            // 16 dp on three sides and 4 dp below, scaled by density; at density 2.0 that gives 32
            // px and 8 px.
            text.setPadding((16 * density).toInt(), (16 * density).toInt(), (16 * density).toInt(), (4 * density).toInt())
            text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(text) {}
        }

        /**
         * The heading text is fixed when the view is created, so binding has nothing to do.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }
}
