/*
 * Shows saved search strings as rows. Tapping a row's text passes that string to onItemClicked.
 * Tapping its close icon removes the entry, saves the shortened list through APIData, and animates
 * the row away.
 */
package app.eltavia.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.eltavia.android.R
import app.eltavia.android.network.APIData

/**
 * The adapter changes itemList in place, so the caller's list also shrinks when an entry is
 * removed.
 */
class PostSearchListAdapter(
    private var itemList: ArrayList<String>,
    var context:Context,
    private var onItemClicked: (String) -> Unit) :
    RecyclerView.Adapter<PostSearchListAdapter.CustomViewHolder>() {

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val searchText: TextView = view.findViewById(R.id.txt_search)
        val closeButton: ImageView = view.findViewById(R.id.img_search_end)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.menu_search_list, parent, false)
        return CustomViewHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        val text = itemList[position]
        // Set text to a view
        holder.searchText.text = text
        holder.searchText.setOnClickListener { onItemClicked(text) }
        holder.closeButton.setOnClickListener {
            // The bound position goes stale after earlier removals
            val currentPosition = holder.adapterPosition
            // NO_POSITION means the row is being removed or is not laid out, so the tap is
            // ignored.
            if (currentPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            // Removing before saving and notifying keeps the stored copy and the row count in line
            // with the list getItemCount reads.
            itemList.removeAt(currentPosition)
            APIData.getInstance().storePostSearchData(context,itemList)
            notifyItemRemoved(currentPosition)
        }
    }
}
