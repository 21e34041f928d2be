/*
 * Hosts the post or product list. createPostList picks the layout manager and adapter and tells
 * the listener. The host then pushes PagingData through updateGridView or updateListView, and
 * submit hands it to the adapter under a lifecycle found from the view tree or the context. Pull
 * to refresh, updateData and the Retry button all reload through the current adapter or the
 * listener. showList and showTimeOut switch between the list and the time-out panel.
 */
package com.obvomex.baselibrary.custompost

import android.content.Context
import android.content.ContextWrapper
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvomex.baselibrary.R

/**
 * The post list: a filter and sort bar, a paged grid or list of AMSPostListValue with pull to
 * refresh, a time-out / no-internet panel with a retry, and the two ad slots (empty and GONE until
 * an ad is put in).
 */
class AMSPostListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val topAdView: LinearLayout
    val bottomAdView: LinearLayout

    private val filterButton: ImageView
    private val sortButton: ImageView
    private val swipeRefresh: SwipeRefreshLayout
    private val recyclerView: RecyclerView
    private val timeoutView: View
    private val timeoutImage: ImageView
    private val timeoutText: TextView

    /**
     * Set by setListener. Every event goes through ?., so events that come before it are dropped.
     */
    private var postListener: AMSPostListListener? = null
    /**
     * Null until createPostList runs, and the calls that need it do nothing before then.
     */
    private var adapter: PagingDataAdapter<AMSPostListValue, *>? = null
    private var isGrid = true
    /**
     * Compared by identity in submit. createPostList clears it, so the new adapter accepts the
     * next data even if it is the same object.
     */
    private var lastData: PagingData<AMSPostListValue>? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.ams_post_list_view, this, true)
        topAdView = findViewById(R.id.ams_post_top_ad)
        bottomAdView = findViewById(R.id.ams_post_bottom_ad)
        filterButton = findViewById(R.id.ams_post_filter)
        sortButton = findViewById(R.id.ams_post_sort)
        swipeRefresh = findViewById(R.id.ams_post_swipe_refresh)
        recyclerView = findViewById(R.id.ams_post_recycler)
        timeoutView = findViewById(R.id.ams_post_timeout_view)
        timeoutImage = findViewById(R.id.ams_post_timeout_image)
        timeoutText = findViewById(R.id.ams_post_timeout_text)

        filterButton.setOnClickListener { postListener?.onFilterClicked() }
        sortButton.setOnClickListener { postListener?.onSortingClicked() }
        // With no adapter there is nothing to reload, so the spinner stops at once. Otherwise the
        // load-state listener added in createPostList stops it.
        swipeRefresh.setOnRefreshListener {
            val current = adapter
            if (current != null) current.refresh() else swipeRefresh.isRefreshing = false
        }
        findViewById<View>(R.id.ams_post_timeout_retry).setOnClickListener {
            // The list comes back before the host reloads, so a showTimeOut caused by that reload
            // can replace it again.
            showList()
            postListener?.onRefreshButtonClick()
        }
    }

    fun setListener(listener: AMSPostListListener) {
        postListener = listener
    }

    /**
     * Builds the list: two columns of tiles when isGrid, else one row per post. With isPostList
     * the rows are posts; otherwise they are products (AMSProductListAdapter).
     */
    fun createPostList(isGrid: Boolean, isPostList: Boolean) {
        this.isGrid = isGrid
        lastData = null
        recyclerView.layoutManager =
            if (isGrid) GridLayoutManager(context, 2) else LinearLayoutManager(context)
        val newAdapter: PagingDataAdapter<AMSPostListValue, *> = if (isPostList) {
            AMSPostListAdapter(context, isGrid) { item -> postListener?.onItemClickedPageDetail(item) }
        } else {
            // Product callbacks with isCart true are not forwarded; only plain taps reach
            // onItemClickedPageDetail.
            AMSProductListAdapter(context, isGrid) { item, isCart, _ ->
                if (!isCart) postListener?.onItemClickedPageDetail(item)
            }
        }
        // Any refresh state other than Loading, whether finished or failed, ends the
        // pull-to-refresh spinner.
        newAdapter.addLoadStateListener { states ->
            if (states.refresh !is LoadState.Loading) swipeRefresh.isRefreshing = false
        }
        adapter = newAdapter
        recyclerView.adapter = newAdapter
        showList()
        // The adapter is in place before the host is told, so data it sends back in reply finds an
        // adapter ready.
        postListener?.getAdapterType(!isPostList)
        postListener?.getPostResponse()
    }

    /** Shows these posts when the list is a grid. */
    fun updateGridView(data: PagingData<AMSPostListValue>) {
        // isGrid comes from the last createPostList, so data meant for the other layout is
        // dropped.
        if (isGrid) submit(data)
    }

    /** Shows these posts when the list is a list. */
    fun updateListView(data: PagingData<AMSPostListValue>) {
        if (!isGrid) submit(data)
    }

    /**
     * Hides the time-out panel. With isRefresh the list reloads from its first page and scrolls to
     * the top.
     */
    fun updateData(isRefresh: Boolean) {
        showList()
        if (isRefresh) {
            adapter?.refresh()
            recyclerView.scrollToPosition(0)
        }
    }

    fun updateFilterIcon(@DrawableRes icon: Int) {
        filterButton.setImageResource(icon)
    }

    fun updateSortIcon(@DrawableRes icon: Int) {
        sortButton.setImageResource(icon)
    }

    /**
     * Replaces the list with the time-out panel, or the no-internet one; its Retry calls
     * onRefreshButtonClick. Safe to call from any thread.
     */
    fun showTimeOut(noInternet: Boolean = false) {
        // Off the main thread the call posts itself to the main looper and returns, so the views
        // are touched only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { showTimeOut(noInternet) }
            return
        }
        swipeRefresh.isRefreshing = false
        timeoutText.setText(if (noInternet) R.string.ams_post_no_internet else R.string.ams_post_timeout)
        timeoutImage.setImageResource(
            if (noInternet) R.drawable.ams_post_no_internet else R.drawable.ams_post_timeout
        )
        swipeRefresh.visibility = View.GONE
        timeoutView.visibility = View.VISIBLE
    }

    private fun showList() {
        timeoutView.visibility = View.GONE
        swipeRefresh.visibility = View.VISIBLE
    }

    /**
     * Hands the data to the adapter for the lifetime of the screen that holds this view. The same
     * PagingData handed in twice is presented once.
     */
    private fun submit(data: PagingData<AMSPostListValue>) {
        val current = adapter ?: return
        if (data === lastData) return
        // The view tree owner is tried first, then the context chain. If neither gives an owner,
        // the data is dropped and lastData is left unchanged, so a later call with the same object
        // is tried again.
        val owner = ViewTreeLifecycleOwner.get(this) ?: findLifecycleOwner(context) ?: return
        lastData = data
        showList()
        // Paging collects this data in the lifecycle's scope until that lifecycle is destroyed or
        // new data is submitted.
        current.submitData(owner.lifecycle, data)
    }

    /**
     * Walks the ContextWrapper base contexts, so a wrapped or themed context still leads to the
     * LifecycleOwner it wraps. Returns null at the end of the chain.
     */
    private fun findLifecycleOwner(context: Context?): LifecycleOwner? {
        var current = context
        while (current != null) {
            if (current is LifecycleOwner) return current
            current = (current as? ContextWrapper)?.baseContext
        }
        return null
    }
}
