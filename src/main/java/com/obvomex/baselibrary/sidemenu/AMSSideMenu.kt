/*
 * Inflates ams_side_menu, looks up its fixed rows and fills the item list through a RecyclerView.
 * The adapter is an inner class that shares the menu's listener and text colour. Colours are read
 * once in init, so AMSColorUtils must be filled before the menu is created; only titleHeight is
 * read again, on every measure. Callers then set the listener, title, version and items and enable
 * the optional rows. Each click goes to the listener set at that moment, and nothing happens while
 * none is set.
 */
package com.obvomex.baselibrary.sidemenu

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.model.AMSSideMenuItem
import com.obvomex.baselibrary.utils.AMSColorUtils
import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * The side menu: a title with a close button, the menu items (icon and name), optional email,
 * call, share and all-apps rows, a settings row and the version. It takes the title bar's colours
 * from AMSColorUtils (background titleBackColorValue, text secondaryColor); flat icons are tinted
 * with the text colour.
 */
class AMSSideMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var listener: AMSSideMenuListener? = null
    private val textColor: Int
    private val titleView: TextView
    private val closeView: ImageView
    private val versionView: TextView
    private val emailRow: LinearLayout
    private val callRow: LinearLayout
    private val shareRow: LinearLayout
    private val allAppsRow: LinearLayout
    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so the adapter
     * exists before init attaches it. It reads textColor only when binding, which happens after
     * construction.
     */
    private val adapter = MenuAdapter()

    init {
        LayoutInflater.from(context).inflate(R.layout.ams_side_menu, this, true)
        titleView = find(R.id.ams_side_menu_title)
        closeView = find(R.id.ams_side_menu_close)
        versionView = find(R.id.ams_side_menu_version)
        emailRow = find(R.id.ams_side_menu_email)
        callRow = find(R.id.ams_side_menu_call)
        shareRow = find(R.id.ams_side_menu_share)
        allAppsRow = find(R.id.ams_side_menu_all_apps)
        val settingsRow = find<LinearLayout>(R.id.ams_side_menu_settings)

        val recycler = find<RecyclerView>(R.id.ams_side_menu_items)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter

        // A null theme model or an empty colour list gives no drawable, so the background falls
        // back to white; the text colour falls back to black the same way.
        background = AMSViewUtils.getDrawable(AMSColorUtils.titleBackColorValue)
            ?: ColorDrawable(Color.WHITE)
        textColor = AMSViewUtils.getColor(AMSColorUtils.secondaryColor, Color.BLACK)
        titleView.setTextColor(textColor)
        versionView.setTextColor(textColor)
        closeView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        for (id in intArrayOf(
            R.id.ams_side_menu_email_text, R.id.ams_side_menu_call_text,
            R.id.ams_side_menu_share_text, R.id.ams_side_menu_all_apps_text,
            R.id.ams_side_menu_settings_text
        )) {
            find<TextView>(id).setTextColor(textColor)
        }
        // These two icons come from the layout, so they are tinted once here. The email, call and
        // share icons are tinted in setIcon each time a row is enabled.
        find<ImageView>(R.id.ams_side_menu_all_apps_icon)
            .setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        find<ImageView>(R.id.ams_side_menu_settings_icon)
            .setColorFilter(textColor, PorterDuff.Mode.SRC_IN)

        closeView.setOnClickListener { listener?.onCloseButtonClicked() }
        emailRow.setOnClickListener { listener?.onEmailClicked() }
        callRow.setOnClickListener { listener?.onCallClicked() }
        shareRow.setOnClickListener { listener?.onShareClicked() }
        allAppsRow.setOnClickListener { listener?.onAppMenuClicked() }
        settingsRow.setOnClickListener { listener?.onSettingButtonClicked() }
    }

    /**
     * Every id looked up must exist in the inflated layout; a missing one throws a
     * NullPointerException here instead of failing later.
     */
    private fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The app draws under a transparent status bar; its height may arrive after this view
        // was built.
        val top = AMSColorUtils.titleHeight.coerceAtLeast(0f).toInt()
        // setPadding requests a new layout, so it runs only when the value changed. A titleHeight
        // of 72.6 gives 72, a negative one gives 0, and any top padding from the layout is
        // replaced.
        if (paddingTop != top) setPadding(paddingLeft, top, paddingRight, paddingBottom)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Replaces any earlier listener; the fixed rows and the list items all report to the current
     * one.
     */
    fun setAMSSideMenuListener(listener: AMSSideMenuListener) {
        this.listener = listener
    }

    fun setTitleName(title: String) {
        titleView.text = title
    }

    fun setVersion(version: String) {
        versionView.text = version
    }

    /**
     * Shows or hides the all-apps row (hidden until enabled).
     */
    fun enableAllApps(enable: Boolean) {
        allAppsRow.visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * Shows or hides the close button (shown until disabled).
     */
    fun enableClose(enable: Boolean) {
        closeView.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun createMenuItems(items: ArrayList<AMSSideMenuItem>) {
        adapter.setItems(items)
    }

    fun enableEmail(title: String, iconUrl: String, isFlat: Boolean) {
        showRow(emailRow, R.id.ams_side_menu_email_icon, R.id.ams_side_menu_email_text, title, iconUrl, isFlat)
    }

    fun enableCall(title: String, iconUrl: String, isFlat: Boolean) {
        showRow(callRow, R.id.ams_side_menu_call_icon, R.id.ams_side_menu_call_text, title, iconUrl, isFlat)
    }

    fun enableShare(title: String, iconUrl: String, isFlat: Boolean) {
        showRow(shareRow, R.id.ams_side_menu_share_icon, R.id.ams_side_menu_share_text, title, iconUrl, isFlat)
    }

    /**
     * Fills the row's text and icon before making it visible, so calling an enable method again
     * just refreshes the row.
     */
    private fun showRow(row: LinearLayout, iconId: Int, textId: Int, title: String, iconUrl: String, isFlat: Boolean) {
        row.find<TextView>(textId).text = title
        setIcon(row.find(iconId), iconUrl, isFlat)
        row.visibility = View.VISIBLE
    }

    private fun setIcon(imageView: ImageView, url: String?, isFlat: Boolean) {
        // Holders are reused, so the filter is cleared for non-flat icons. Otherwise a recycled
        // view tinted for a flat item would keep the tint.
        if (isFlat) imageView.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
        else imageView.clearColorFilter()
        // A null url is passed as empty, so the icon is cleared instead of loaded.
        AMSViewUtils.setImage(context, url ?: "", imageView)
    }

    private inner class MenuAdapter : RecyclerView.Adapter<MenuAdapter.Holder>() {
        private var items: List<AMSSideMenuItem> = emptyList()

        fun setItems(list: List<AMSSideMenuItem>) {
            // The list is copied, so later changes to the caller's ArrayList appear only after
            // another createMenuItems call. notifyDataSetChanged then rebinds every row.
            items = ArrayList(list)
            notifyDataSetChanged()
        }

        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val icon: ImageView = view.find(R.id.ams_side_menu_item_icon)
            val name: TextView = view.find(R.id.ams_side_menu_item_name)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.ams_side_menu_item, parent, false)
            return Holder(view)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val item = items[position]
            holder.name.text = item.itemName ?: ""
            holder.name.setTextColor(textColor)
            val url = item.itemImageUrl
            if (url.isNullOrEmpty()) {
                // Items without an icon hide the view, and the old drawable is dropped so a
                // recycled holder shows no stale image.
                holder.icon.setImageDrawable(null)
                holder.icon.visibility = View.GONE
            } else {
                holder.icon.visibility = View.VISIBLE
                setIcon(holder.icon, url, item.isFlatIcon)
            }
            // The listener is set again on every bind, so a reused row reports the item it shows
            // now. The menu's listener is read at click time.
            holder.itemView.setOnClickListener { listener?.onItemClicked(item) }
        }

        override fun getItemCount(): Int = items.size
    }
}
