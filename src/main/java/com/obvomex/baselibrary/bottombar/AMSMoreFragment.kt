/*
 * Lists the bottom bar items past the fifth in a RecyclerView under an AMSTitleBar with no
 * buttons. AMSBottomBar.createBottomBar supplies the style, items and listener through
 * setMoreData, which may run before or after the view exists. Both setMoreData and onViewCreated
 * call bindPage, so whichever runs last binds the data. bindPage styles the page, chooses a grid
 * or a list, and installs a new MoreAdapter over the current items.
 */
package com.obvomex.baselibrary.bottombar

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.model.AMSBottomBarValue
import com.obvomex.baselibrary.model.AMSBottomMenuList
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * The page of the bottom bar's "more" tab: the items that did not fit on the bar, as a grid or a
 * list styled by AMSBottomBarValue.MoreValue. A tap reports onMoreFragmentClick(item, position).
 */
class AMSMoreFragment : Fragment() {

    private var moreValue: AMSBottomBarValue.MoreValue? = null
    private var items: List<AMSBottomMenuList> = emptyList()
    private var listener: AMSBottomEventListener? = null

    fun setMoreData(
        moreValue: AMSBottomBarValue.MoreValue?,
        items: List<AMSBottomMenuList>,
        listener: AMSBottomEventListener?
    ) {
        this.moreValue = moreValue
        this.items = items
        this.listener = listener
        // Without a view, before onCreateView or after onDestroyView, the data is only stored, and
        // onViewCreated binds it later.
        view?.let { bindPage(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.ams_more_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindPage(view)
    }

    private fun bindPage(view: View) {
        val value = moreValue
        view.background = AMSViewUtils.getDrawable(value?.moreViewBackgroundColor)

        val titleBar = view.findViewById<AMSTitleBar>(R.id.ams_more_title_bar)
        // The title is the more item's text, or empty when no more configuration was given.
        titleBar.setTitleBarHeading(value?.moreBottomMenu?.textValue ?: "")
        titleBar.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
        titleBar.setRightButton(AMSTitleBar.RightButtonType.NONE)

        val list = view.findViewById<RecyclerView>(R.id.ams_more_list)
        list.background = AMSViewUtils.getDrawable(value?.moreBackgroundColor)
        // A grid is used only when showGridInMore is true; otherwise, including when there is no
        // configuration, a list is used.
        list.layoutManager = if (value?.showGridInMore == true) {
            // GridLayoutManager rejects a span count below 1, so a column count of 0 or less gives
            // one column.
            GridLayoutManager(view.context, maxOf(1, value.gridColumn))
        } else {
            LinearLayoutManager(view.context)
        }
        // A new adapter is created on every bind, holding the items and style as they are at that
        // moment.
        list.adapter = MoreAdapter(value, items)
    }

    private inner class MoreAdapter(
        private val value: AMSBottomBarValue.MoreValue?,
        private val items: List<AMSBottomMenuList>
    ) : RecyclerView.Adapter<MoreHolder>() {

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreHolder {
            // Uses the same flag as the layout manager, so grid cells get the grid item layout.
            val layout = if (value?.showGridInMore == true) R.layout.ams_more_grid_item else R.layout.ams_more_list_item
            val holder = MoreHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
            // The listener is set once per holder and reads the position at tap time, so a
            // recycled holder reports the item it currently shows. NO_POSITION, which occurs while
            // a row is being removed or is not yet laid out, is ignored.
            holder.itemView.setOnClickListener {
                val position = holder.bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onMoreFragmentClick(items[position], position)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: MoreHolder, position: Int) {
            val item = items[position]
            val context = holder.itemView.context
            holder.itemView.contentDescription = item.textValue

            holder.text.text = item.textValue
            holder.text.setTextColor(AMSViewUtils.getColor(value?.moreTextColor, Color.BLACK))
            // Text and icon are shown unless their flag is explicitly false, so a missing style
            // shows both.
            holder.text.visibility = if (value?.moreShowText != false) View.VISIBLE else View.GONE

            if (value?.moreShowIcon != false) {
                holder.tile.visibility = View.VISIBLE
                // Each bind gets its own tile drawable.
                holder.tile.background = tileDrawable(value, context.resources.displayMetrics.density)
                if (!item.imageUrl.isNullOrEmpty()) {
                    AMSViewUtils.setImage(context, item.imageUrl, holder.icon)
                } else {
                    // The image is cleared so a recycled row does not keep the previous item's
                    // icon.
                    holder.icon.setImageDrawable(null)
                }
                // Only flat icons take moreIconColor, or black when that colour cannot be read.
                // Clearing the filter removes a tint left by an earlier item in the same row.
                if (item.isFlatIcon) {
                    holder.icon.setColorFilter(AMSViewUtils.getColor(value?.moreIconColor, Color.BLACK))
                } else {
                    holder.icon.clearColorFilter()
                }
            } else {
                holder.tile.visibility = View.GONE
            }
        }

        /** The tile behind an icon: circle, rounded square or square, filled and bordered per the settings. */
        private fun tileDrawable(value: AMSBottomBarValue.MoreValue?, density: Float): GradientDrawable {
            // A circle is used when no shape is set.
            val shape = value?.tileShape ?: AMSBottomBarValue.TileShape.Circle
            // Only a rounded square gets corners of 12dp, which is 24px at density 2, for example.
            val radius = if (shape == AMSBottomBarValue.TileShape.RoundCornerSquare) 12 * density else 0f
            // mutate keeps the changes below from affecting any drawable that shares this one's
            // state. When no usable gradient is returned, an empty GradientDrawable is used.
            val tile = (AMSViewUtils.getDrawable(value?.moreTileBackgroundColor, radius)?.mutate() as? GradientDrawable)
                ?: GradientDrawable()
            if (shape == AMSBottomBarValue.TileShape.Circle) {
                tile.shape = GradientDrawable.OVAL
            }
            val border = value?.moreTileBorderColor
            if (!border?.hex.isNullOrEmpty()) {
                // The border is at least 1px wide: density 2.75 gives 2px, and density 0.75 gives
                // 1px.
                tile.setStroke(maxOf(1, density.toInt()), AMSViewUtils.getColor(border, Color.TRANSPARENT))
            }
            return tile
        }
    }

    /**
     * The three views are looked up once per holder and reused on every bind.
     */
    private class MoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tile: View = view.findViewById<View>(R.id.ams_more_tile)
        val icon: ImageView = view.findViewById<ImageView>(R.id.ams_more_icon)
        val text: TextView = view.findViewById<TextView>(R.id.ams_more_text)
    }
}
