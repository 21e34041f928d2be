/*
 * Shows the user's apps from paged data through the private AppsAdapter and reports every action
 * to an AMSMyAppListener. Search and close-search tell the host first, then refresh the adapter so
 * the list reloads. The layout toggle flips isGrid, rebuilds the layout and asks the host for data
 * for that layout, which comes back through updateListView or updateGridView. submit ties that
 * data to a lifecycle, and a load-state listener drives the spinner, the empty text and error
 * reports.
 */
package com.obvomex.baselibrary.myapp

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.paging.LoadState
import androidx.paging.PagingData
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * The user's apps: a title, a search field, a list/grid switch, the paged apps (name, image and
 * technology; a tap loads the app) and the Skip, Create and Logout buttons.
 */
class AMSMyAppsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var listener: AMSMyAppListener? = null
    private var isGrid = false
    /**
     * Built before the init block runs, so init can attach it. The lambda reads listener at tap
     * time, so setListener may come later.
     */
    private val adapter = AppsAdapter { listener?.loadApp(it) }
    private val recycler: RecyclerView
    private val searchText: EditText
    private val closeSearch: TextView
    private val layoutToggle: TextView
    private val progress: ProgressBar
    private val emptyText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.ams_my_apps_view, this, true)
        recycler = findViewById(R.id.ams_my_apps_list)
        searchText = findViewById(R.id.ams_my_apps_search)
        closeSearch = findViewById(R.id.ams_my_apps_close_search)
        layoutToggle = findViewById(R.id.ams_my_apps_layout_toggle)
        progress = findViewById(R.id.ams_my_apps_progress)
        emptyText = findViewById(R.id.ams_my_apps_empty)

        recycler.adapter = adapter
        // Sets the starting list layout and toggle text, with isGrid false.
        applyLayout()

        // The keyboard's search action and an Enter key-down both start a search and are consumed;
        // other actions fall through.
        searchText.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)
            ) {
                search()
                true
            } else false
        }
        findViewById<View>(R.id.ams_my_apps_search_button).setOnClickListener { search() }
        closeSearch.setOnClickListener {
            searchText.setText("")
            closeSearch.visibility = View.GONE
            listener?.onCloseSearch()
            // The host hears of the closing before the reload starts.
            adapter.refresh()
        }
        layoutToggle.setOnClickListener {
            // isGrid flips before the host is asked, so the data it sends back passes the check in
            // updateGridView or updateListView.
            isGrid = !isGrid
            applyLayout()
            if (isGrid) listener?.setupGridView() else listener?.setupListView()
        }
        findViewById<View>(R.id.ams_my_apps_skip).setOnClickListener { listener?.onSkipButtonClicked() }
        findViewById<View>(R.id.ams_my_apps_create).setOnClickListener { listener?.onCreateButtonClicked() }
        findViewById<View>(R.id.ams_my_apps_logout).setOnClickListener { listener?.onLogoutClicked() }

        adapter.addLoadStateListener { states ->
            val refresh = states.refresh
            progress.visibility = if (refresh is LoadState.Loading) View.VISIBLE else View.GONE
            // Example: a search that matches nothing ends in NotLoading with itemCount 0, so the
            // empty text shows. While loading, only the spinner shows.
            emptyText.visibility =
                if (refresh is LoadState.NotLoading && adapter.itemCount == 0) View.VISIBLE else View.GONE
            if (refresh is LoadState.Error) {
                listener?.showError(refresh.error.message ?: "")
            }
        }
    }

    fun setListener(listener: AMSMyAppListener) {
        this.listener = listener
    }

    /**
     * Shows the apps as a list. The host starts a new collection on every switch and keeps the
     * old ones, so data for the layout not shown is ignored.
     */
    fun updateListView(data: PagingData<AMSAllAppValue>) {
        if (!isGrid) submit(data)
    }

    /**
     * Shows the apps as a grid; data for the layout not shown is ignored.
     */
    fun updateGridView(data: PagingData<AMSAllAppValue>) {
        if (isGrid) submit(data)
    }

    private fun submit(data: PagingData<AMSAllAppValue>) {
        // The view tree owner is preferred. Otherwise the context must itself be a LifecycleOwner,
        // since wrapped contexts are not unwrapped here. With neither, the data is dropped.
        val lifecycle: Lifecycle? = ViewTreeLifecycleOwner.get(this)?.lifecycle
            ?: (context as? LifecycleOwner)?.lifecycle
        // Paging collects the data in that lifecycle's scope and replaces any earlier submission.
        lifecycle?.let { adapter.submitData(it, data) }
    }

    // The search term goes to the host, then the list loads again with it.
    private fun search() {
        val text = searchText.text.toString().trim()
        // A blank term is ignored: "  " trims to nothing, so the close button stays hidden and no
        // reload starts.
        if (text.isEmpty()) return
        closeSearch.visibility = View.VISIBLE
        listener?.onSearchClicked(text)
        adapter.refresh()
    }

    private fun applyLayout() {
        recycler.layoutManager = if (isGrid) GridLayoutManager(context, GRID_COLUMNS)
        else LinearLayoutManager(context)
        // The toggle names the layout that a tap would switch to.
        layoutToggle.text = context.getString(
            if (isGrid) R.string.ams_my_apps_show_list else R.string.ams_my_apps_show_grid
        )
        adapter.isGrid = isGrid
        // Because getItemViewType depends on isGrid, rebinding every row makes RecyclerView create
        // new rows with the matching layout.
        adapter.notifyDataSetChanged()
    }

    private class AppsAdapter(
        private val onAppClicked: (AMSAllAppValue) -> Unit
    ) : PagingDataAdapter<AMSAllAppValue, AppsAdapter.AppHolder>(DIFF) {
        var isGrid = false

        class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
            val image: ImageView = view.findViewById(R.id.ams_my_app_image)
            val name: TextView = view.findViewById(R.id.ams_my_app_name)
            val technology: TextView = view.findViewById(R.id.ams_my_app_technology)
        }

        /**
         * 1 selects the grid item layout and 0 the list one in onCreateViewHolder.
         */
        override fun getItemViewType(position: Int): Int = if (isGrid) 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder {
            val layout = if (viewType == 1) R.layout.ams_my_app_grid_item else R.layout.ams_my_app_list_item
            return AppHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
        }

        override fun onBindViewHolder(holder: AppHolder, position: Int) {
            // Placeholders that have not loaded yet come back null and are left unbound.
            val item = getItem(position) ?: return
            holder.name.text = item.app_name ?: ""
            holder.technology.text = item.website_technology ?: ""
            AMSViewUtils.setImage(holder.itemView.context, item.image ?: "", holder.image)
            // Set on each bind, so a recycled holder reports the app it now shows.
            holder.itemView.setOnClickListener { onAppClicked(item) }
        }
    }

    private companion object {
        const val GRID_COLUMNS = 2

        /**
         * Two apps are the same when their ids match. A row counts as unchanged only when all six
         * fields of the data class are equal.
         */
        val DIFF = object : DiffUtil.ItemCallback<AMSAllAppValue>() {
            override fun areItemsTheSame(oldItem: AMSAllAppValue, newItem: AMSAllAppValue) =
                oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: AMSAllAppValue, newItem: AMSAllAppValue) =
                oldItem == newItem
        }
    }
}
