/*
 * Shows paged AMSPostListValue rows as grid tiles or list rows, chosen once by isGrid. For each
 * row that Paging hands over through getItem, onBindViewHolder renders the HTML title, a formatted
 * date, the image through AMSViewUtils and the featured star, and wires a tap to onItemClicked.
 * PostDifferentiator lets PagingDataAdapter tell moved rows from changed ones when new pages
 * arrive.
 */
package com.obvomex.baselibrary.custompost

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.utils.AMSViewUtils
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Post rows of AMSPostListView, as grid tiles or list rows: title, date (when showDate), image and
 * a star for featured posts.
 */
class AMSPostListAdapter(
    var context: Context,
    private val isGrid: Boolean,
    private val onItemClicked: (AMSPostListValue) -> Unit
) : PagingDataAdapter<AMSPostListValue, AMSPostListAdapter.PostViewHolder>(PostDifferentiator) {

    class PostViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.ams_post_title)
        val dateView: TextView = view.findViewById(R.id.ams_post_date)
        val imageView: ImageView = view.findViewById(R.id.ams_post_image)
        val starView: ImageView = view.findViewById(R.id.ams_post_star)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PostViewHolder {
        val layout = if (isGrid) R.layout.ams_post_grid_item else R.layout.ams_post_list_item
        return PostViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: PostViewHolder, position: Int) {
        // getItem gives null for a placeholder that has not loaded yet, and such a row is not
        // bound.
        val item = getItem(position) ?: return
        // Set on every bind, so a recycled row reports the item it now shows.
        holder.itemView.setOnClickListener { onItemClicked(item) }

        holder.titleView.text = Html.fromHtml(item.itemTitle ?: "", Html.FROM_HTML_MODE_COMPACT)

        // No date shows when showDate is false, when itemDate is null or empty, or when formatting
        // returns nothing.
        val date = if (item.showDate) formatDate(item.itemDate) else null
        if (date.isNullOrEmpty()) {
            holder.dateView.visibility = View.GONE
        } else {
            holder.dateView.visibility = View.VISIBLE
            holder.dateView.text = date
        }

        // Cleared first, so a recycled row does not keep the previous post's picture when this
        // post has no image URL.
        holder.imageView.setImageDrawable(null)
        if (!item.itemImageUrl.isNullOrEmpty()) {
            AMSViewUtils.setImage(context, item.itemImageUrl!!, holder.imageView)
        }

        holder.starView.visibility = if (item.isFeatured) View.VISIBLE else View.GONE
    }

    /**
     * "2024-03-05T10:20:30.000Z" gives "5 Mar 2024". A date in another form is shown as it is.
     */
    private fun formatDate(value: String?): String? {
        if (value.isNullOrEmpty()) return null
        // Any exception falls back to the raw text. For example, "2024-03-05 10:20" has no 'T' or
        // milliseconds, so parse throws and the row shows "2024-03-05 10:20". Month names follow
        // the device locale.
        return try {
            val parsed = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
                .parse(value.replace("Z", "+0000"))
            if (parsed != null) SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(parsed) else value
        } catch (e: Exception) {
            value
        }
    }

    /**
     * Two rows are the same post when their itemId matches, and unchanged only when every field of
     * the data class is equal, so a toggled isFeatured rebinds the row.
     */
    object PostDifferentiator : DiffUtil.ItemCallback<AMSPostListValue>() {
        override fun areItemsTheSame(oldItem: AMSPostListValue, newItem: AMSPostListValue): Boolean {
            return oldItem.itemId == newItem.itemId
        }

        override fun areContentsTheSame(oldItem: AMSPostListValue, newItem: AMSPostListValue): Boolean {
            return oldItem == newItem
        }
    }
}
