/*
 * A horizontal tab bar built in code from an AMSBottomBarValue. The caller sets the listener and
 * both configurations, then calls createBottomBar. That call inflates one tab per item up to five,
 * shows or hides the top border, passes the remaining items and the current listener to the more
 * page, and selects the default tab. A tap goes through onTabClick, which compares the tab's id
 * with selectedPosition, repaints through updateButtonUI and reports to the listener. Because the
 * listener reaches the more page only inside createBottomBar, a listener set later needs another
 * createBottomBar call.
 */
package com.obvomex.baselibrary.bottombar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.model.AMSBottomBarValue
import com.obvomex.baselibrary.model.AMSBottomMenuList
import com.obvomex.baselibrary.model.AMSColorItem
import com.obvomex.baselibrary.model.AMSColorModel
import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * Bottom navigation bar. Each item of the configured list becomes a tab whose view id is its
 * page position. With more than five items the first five are tabs (the fifth being the "more"
 * tab the caller put there) and the rest are listed on [moreFragment], the page the more tab
 * shows.
 */
class AMSBottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Created with the bar and reused on every rebuild. The bar fills it with data but never adds
     * it to a fragment manager, so the host shows moreFragment itself.
     */
    private val morePage = AMSMoreFragment()

    /** The page of the "more" tab; it lists the items past the fifth. */
    val moreFragment: Fragment?
        get() = morePage

    private var listener: AMSBottomEventListener? = null
    private var config: AMSBottomBarValue? = null
    private var moreConfig: AMSBottomBarValue.MoreValue? = null
    private val tabs = arrayListOf<View>()
    /**
     * -1 means nothing is selected, so before the first selection no tap counts as a repeat tap.
     */
    private var selectedPosition = -1

    private val borderLine: View
    private val tabRow: LinearLayout

    init {
        orientation = VERTICAL
        // Inflated into this layout, so the border and the tab row found below are its children.
        LayoutInflater.from(context).inflate(R.layout.ams_bottom_bar, this, true)
        borderLine = findViewById<View>(R.id.ams_bottom_border)
        tabRow = findViewById<LinearLayout>(R.id.ams_bottom_tabs)
    }

    fun setBottomBarEvent(listener: AMSBottomEventListener) {
        this.listener = listener
    }

    fun setBottomMenuConfig(config: AMSBottomBarValue) {
        this.config = config
    }

    fun setMoreBottomMenuConfig(moreConfig: AMSBottomBarValue.MoreValue) {
        this.moreConfig = moreConfig
    }

    fun setBottomBackgroundColor(color: AMSColorModel) {
        background = AMSViewUtils.getDrawable(color)
    }

    fun setBottomBarVisibility(visibility: Int) {
        this.visibility = visibility
    }

    /**
     * Builds the tabs from the configuration, hands the items past the fifth to the more page and
     * selects the default item (the more tab when the default item is on the more page).
     */
    fun createBottomBar() {
        val config = config
        if (config == null) {
            // Without a configuration nothing is built; if there is also no listener, the failure
            // goes unreported.
            listener?.onErrorReceived("Bottom bar configuration is not set")
            return
        }
        try {
            val items = config.bottomMenuList
            // For example, 8 items give 5 tabs and 3 more-page items, while 3 items give 3 tabs
            // and an empty more page.
            val tabCount = minOf(items.size, MAX_TABS)

            // Old tabs are removed first, so a rebuild replaces them instead of adding to them.
            tabRow.removeAllViews()
            tabs.clear()
            val inflater = LayoutInflater.from(context)
            for (position in 0 until tabCount) {
                val item = items[position]
                val tab = inflater.inflate(R.layout.ams_bottom_bar_item, tabRow, false)
                // The id is the item's index, which onTabClick and the listener use to identify
                // the page.
                tab.id = position
                tab.contentDescription = item.textValue

                val icon = tab.findViewById<ImageView>(R.id.ams_tab_icon)
                // The icon shows only when icons are enabled and the item has an image URL;
                // otherwise it is removed from the layout.
                if (config.showIcon && !item.imageUrl.isNullOrEmpty()) {
                    AMSViewUtils.setImage(context, item.imageUrl, icon)
                } else {
                    icon.visibility = View.GONE
                }
                val text = tab.findViewById<TextView>(R.id.ams_tab_text)
                text.text = item.textValue
                text.visibility = if (config.showText) View.VISIBLE else View.GONE

                tab.setOnClickListener { onTabClick(it) }
                tabRow.addView(tab)
                tabs.add(tab)
            }

            val border = config.borderColor
            // A missing colour, an empty hex or "-1" hides the border line.
            if (border == null || border.hex.isNullOrEmpty() || border.hex == NO_BORDER) {
                borderLine.visibility = View.GONE
            } else {
                borderLine.setBackgroundColor(AMSViewUtils.getColor(border, Color.TRANSPARENT))
                borderLine.visibility = View.VISIBLE
            }

            // toList copies the sublist, so the more page keeps its own list rather than a view
            // into the configuration.
            val moreItems = if (items.size > MAX_TABS) items.subList(MAX_TABS, items.size).toList() else emptyList()
            morePage.setMoreData(moreConfig, moreItems, listener)

            // The last item marked as default wins, and with none, -1 falls back to the first tab.
            // For example, with 8 items and defaults at 1 and 6, index 6 is picked; it is not a
            // tab, so the fifth tab (index 4) is selected.
            var selected = items.indexOfLast { it.default == 1 }
            if (selected >= tabCount) selected = MAX_TABS - 1
            updateButtonUI(if (selected < 0) 0 else selected)
        } catch (e: Exception) {
            // Any failure while building is sent to onErrorReceived with its message, or with the
            // exception text when there is no message.
            listener?.onErrorReceived(e.message ?: e.toString())
        }
    }

    /** Highlights the tab at [position] with the selected colours and the others with the normal ones. */
    fun updateButtonUI(position: Int) {
        // The position is recorded before the configuration check, so a repeat tap is recognised
        // even when nothing can be repainted.
        selectedPosition = position
        val config = config ?: return
        for (i in tabs.indices) {
            val tab = tabs[i]
            val selected = i == position
            tab.isSelected = selected
            val text = tab.findViewById<TextView>(R.id.ams_tab_text)
            text.setTextColor(colorOf(if (selected) config.textSelectedColor else config.textNormalColor))
            val icon = tab.findViewById<ImageView>(R.id.ams_tab_icon)
            // Only flat icons are tinted. Other icons keep their own colours, and clearing the
            // filter removes the tint from an earlier selection.
            if (config.bottomMenuList[i].isFlatIcon) {
                icon.setColorFilter(colorOf(if (selected) config.imageSelectedColor else config.imageNormalColor))
            } else {
                icon.clearColorFilter()
            }
        }
    }

    /** A tap on the current tab goes to onBottomBarDoubleClick first; unless consumed it is a click. */
    private fun onTabClick(tab: View) {
        val listener = listener ?: return
        // For example, with tab 2 selected, a tap on tab 2 goes to onBottomBarDoubleClick first.
        // If that returns true the tap ends; if false, the tab is repainted and onBottomBarClick
        // is called. With no listener, taps change nothing.
        if (tab.id == selectedPosition && listener.onBottomBarDoubleClick(tab)) return
        updateButtonUI(tab.id)
        listener.onBottomBarClick(tab)
    }

    /**
     * Colours that getColor cannot produce fall back to black.
     */
    private fun colorOf(item: AMSColorItem?): Int = AMSViewUtils.getColor(item, Color.BLACK)

    private companion object {
        const val MAX_TABS = 5

        /** The border colour the caller passes when the settings have none. */
        const val NO_BORDER = "-1"
    }
}
