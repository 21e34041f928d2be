/*
 * Shows a grid or list of images, one row per string in itemList, with each string handed to
 * AMSViewUtils.setImage for its row. The adapter shows the list exactly as it was passed in and
 * never changes it.
 */
package app.eltavia.android.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import app.eltavia.android.R
import app.eltavia.android.network.response.Categories
import app.eltavia.android.ui.interfaces.GalleryInterface

import com.obvomex.baselibrary.utils.AMSViewUtils

class GalleryRecyclerAdapter(
    private val itemList: ArrayList<String>,
    listeners: GalleryInterface,
    var context: Context,
    private val onItemClicked: (Categories) -> Unit
) : RecyclerView.Adapter<GalleryRecyclerAdapter.CustomViewHolder>() {

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        // The row is inflated with parent false so that the RecyclerView attaches it itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.menu_gallery, parent, false)
        return CustomViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // The view is recycled, so each bind replaces the image left over from any earlier
        // position.
        AMSViewUtils.setImage(context, itemList[position], holder.galleyImage)
    }

    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view is looked up once per holder, not on every bind.
         */
        val galleyImage: ImageView = view.findViewById(R.id.iv_image)
    }
}
