/*
 * Shows paged product entries as grid or list rows and turns every tap into a call to one
 * callback. onCreateViewHolder picks the row layout from isGrid. onBindViewHolder fills each row
 * from one item: text, image, stock badge, price, rating, discount badge and cart controls. It
 * also wires listeners that report (item, isCartAction, quantity). The quantity shown in
 * quantityText is the running count that the plus and minus listeners read and rewrite. The item's
 * own cartQuantity is used only when a row is bound. DataDifferentiator tells the paging adapter
 * which rows are the same item and when a row needs redrawing.
 */
package com.obvomex.baselibrary.custompost

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * onItemClicked gets false and 0 for a plain row tap. For any add, change or removal in the cart
 * it gets true and the new quantity.
 */
class AMSProductListAdapter(
    var context: Context,
    private val isGrid: Boolean,
    private val onItemClicked: (AMSPostListValue, Boolean, Int) -> Unit
) :
    PagingDataAdapter<AMSPostListValue, AMSProductListAdapter.CustomViewHolder>(
        DataDifferentiator
    ) {

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
        // getItem returns null for a row whose page is not loaded yet, and the !! then throws.
        // Binding therefore expects loaded items.
        val currentItem = getItem(position)!!

        holder.gridViewItems.setOnClickListener {
            onItemClicked.invoke(currentItem, false, 0)
        }

        // The title is parsed as HTML. When the title or the image URL is null, the recycled
        // holder keeps whatever the last item bound into it.
        currentItem.itemTitle?.let {
            holder.postDescView.text =
                Html.fromHtml(it, Html.FROM_HTML_MODE_COMPACT)
        }

        currentItem.itemImageUrl?.let {
            AMSViewUtils.setImage(context, it, holder.postImageView)
        }


        currentItem.isFeatured.let {
            if (currentItem.isFeatured) {
                holder.starView.visibility = View.VISIBLE
            } else {
                holder.starView.visibility = View.GONE
            }
        }


        holder.cartLayout.setOnClickListener { }
        holder.cartLayout.isEnabled = true
        // The stock badge shows only when showOutOfStock is 1 and stockString is not empty. It is
        // green with the in-stock background when stockStatus is true and red otherwise.
        if (currentItem.showOutOfStock == 1) {
            if (currentItem.stockString.isNotEmpty()) {
                holder.stockText.text = currentItem.stockString
                holder.stockText.visibility = View.VISIBLE
            } else {
                holder.stockText.visibility = View.GONE
            }
            if (currentItem.stockStatus) {
                holder.stockText.background = AppCompatResources.getDrawable(
                    context,
                    R.drawable.in_stock_background
                )
                holder.stockText.setTextColor(
                    Color.parseColor("#58D16C")
                )
            } else {
                holder.stockText.setTextColor(
                    Color.parseColor("#ff0000")
                )
                holder.stockText.background = AppCompatResources.getDrawable(
                    context,
                    R.drawable.out_of_stock_background
                )
            }
        } else {
            holder.stockText.visibility = View.GONE

        }

        // Only the regular price shows when there is no sale price or the item is not on sale.
        // Otherwise the price is struck through in grey and the sale price follows it.
        if (currentItem.salePrice.isNullOrEmpty() || !currentItem.onSale) {
            holder.productPrice.text = Html.fromHtml(
                "<font color='#000000'>" + currentItem.price + "</font>",
                Html.FROM_HTML_MODE_COMPACT
            )
        } else {
            holder.productPrice.text = Html.fromHtml(
                "<s><font color='#a1a1a1'>" + currentItem.price +
                        "</font></s><font color='#000000'> " + currentItem.salePrice + "</font>",
                Html.FROM_HTML_MODE_COMPACT
            )
        }

        if (currentItem.enableRating) {
            holder.ratingBar.visibility = View.VISIBLE
            holder.ratingCount.visibility = View.VISIBLE

            // The count is wrapped in parentheses, so 12 shows as (12).
            if (currentItem.ratingCount.toString()
                    .isNotEmpty()
            ) {
                holder.ratingCount.text =
                    "(" + currentItem.ratingCount + ")"
            }

            if (!currentItem.reviews.isNullOrEmpty()) {
                // reviews is read as a number string, so "4.5" fills four and a half stars. A null
                // or empty value gives zero stars.
                holder.ratingBar.rating = currentItem.reviews.toFloat()
            } else {
                holder.ratingBar.rating = 0f
            }
        } else {
            holder.ratingBar.visibility = View.GONE
            holder.ratingCount.visibility = View.GONE

        }

        // The cart area shows only for items of type "simple" with a non-zero stockQuantity.
        // INVISIBLE rather than GONE keeps its space, so rows stay the same height.
        if (currentItem.stockQuantity != 0) {
            if (!currentItem.type.isNullOrEmpty()) {
                if (currentItem.type == "simple") {
                    holder.cartLayout.visibility = View.VISIBLE
                } else {
                    holder.cartLayout.visibility = View.INVISIBLE
                }
            } else {
                holder.cartLayout.visibility = View.INVISIBLE
            }
        } else {
            holder.cartLayout.visibility = View.INVISIBLE
        }

        // While the add button shows, a tap on the surrounding area acts as a tap on it. Once the
        // quantity controls show, the area is disabled until the next bind.
        holder.cartLayout.setOnClickListener {
            if (holder.addToCart.visibility == View.VISIBLE) {
                holder.addToCart.performClick()
            } else {
                holder.cartLayout.isEnabled = false

            }
        }

        // The starting cart state comes from the item. Quantity controls appear only if it is
        // marked added with a positive cartQuantity, and the add button appears in every other
        // case.
        if (currentItem.isAddedToCart) {
            if (currentItem.cartQuantity > 0) {
                holder.addToCart.visibility = View.GONE
                holder.quantityText.visibility = View.VISIBLE
                holder.quantityText.text = currentItem.cartQuantity.toString()
                holder.addQuantity.visibility = View.VISIBLE
                holder.deleteQuantity.visibility = View.VISIBLE
            } else {
                holder.addToCart.visibility = View.VISIBLE
                holder.quantityText.visibility = View.GONE
                holder.addQuantity.visibility = View.GONE
                holder.deleteQuantity.visibility = View.GONE
            }
        } else {
            holder.addToCart.visibility = View.VISIBLE
            holder.quantityText.visibility = View.GONE
            holder.addQuantity.visibility = View.GONE
            holder.deleteQuantity.visibility = View.GONE
        }

        // The first add shows quantity 1 right away and reports (item, true, 1). From then on the
        // shown text, not the item, is the count.
        holder.addToCart.setOnClickListener {
            holder.addToCart.visibility = View.GONE
            holder.quantityText.visibility = View.VISIBLE
            holder.quantityText.text = "1"
            holder.addQuantity.visibility = View.VISIBLE
            holder.deleteQuantity.visibility = View.VISIBLE
            onItemClicked.invoke(currentItem, true, 1)
        }


        holder.addQuantity.setOnClickListener {
            // The next quantity comes from the shown text. With "3" shown and stockQuantity 3 the
            // result is 4, which is over stock, so the cart area plays the error animation and
            // nothing is reported.
            val getQuantity = holder.quantityText.text.toString().toInt() + 1
            if (getQuantity > currentItem.stockQuantity) {
                val animation: Animation =
                    AnimationUtils.loadAnimation(context, R.anim.error_animation)
                holder.cartLayout.startAnimation(animation)
            } else {
                onItemClicked.invoke(currentItem, true, getQuantity)
                holder.quantityText.text = getQuantity.toString()
            }
        }

        holder.deleteQuantity.setOnClickListener {
            // With "2" shown, the row reports 1 and shows 1. With "1" shown, it reports 0 and
            // returns to the add button. The 0 is reported after the views switch back.
            val getQuantity = holder.quantityText.text.toString().toInt() - 1
            if (getQuantity > 0) {
                onItemClicked.invoke(currentItem, true, getQuantity)
                holder.quantityText.text = getQuantity.toString()
            } else if (getQuantity == 0) {
                // Quantity reached zero: fall back to the add-to-cart button
                holder.quantityText.visibility = View.GONE
                holder.addToCart.visibility = View.VISIBLE
                holder.addQuantity.visibility = View.GONE
                holder.deleteQuantity.visibility = View.GONE
                onItemClicked.invoke(currentItem, true, getQuantity)

            }
        }

        // The badge is tinted with discountBadgeColor. The text is a lone "%" when
        // showDiscountPercentage is 0 or the percentage is empty or "0". Otherwise "15" shows as
        // "15%". Both colour strings go through Color.parseColor, which throws on strings it
        // cannot read.
        if (currentItem.enableDiscount) {
            holder.imgProductDiscount.visibility = View.VISIBLE
            holder.imgProductDiscount.background.setTint(Color.parseColor(currentItem.discountBadgeColor))
            if (currentItem.showDiscountPercentage == 0) {
                holder.discountText.text = "%"
                holder.discountText.setTextColor(Color.parseColor(currentItem.discountTextColor))
            } else {
                if (currentItem.discountPercentage.isNotEmpty() && currentItem.discountPercentage.toInt() != 0) {
                    holder.discountText.setTextColor(Color.parseColor(currentItem.discountTextColor))
                    holder.discountText.text =
                        currentItem.discountPercentage + "%"
                } else {
                    holder.discountText.text = "%"
                    holder.discountText.setTextColor(Color.parseColor(currentItem.discountTextColor))
                }
            }
        } else {
            holder.imgProductDiscount.visibility = View.GONE
        }

    }


    /**
     * viewType is not used. Both layouts must contain every id that CustomViewHolder looks up,
     * because the same holder class serves both.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        return if (isGrid) {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.menu_product_grid,
                parent,
                false
            )
            CustomViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.menu_product_list,
                parent,
                false
            )
            CustomViewHolder(view)
        }
    }

    /**
     * Looks the row's views up once per inflated layout, so each bind reuses them. The price text
     * lives in the view with id postDateView.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val postDescView: TextView = view.findViewById(R.id.postDescView)
        val productPrice: TextView = view.findViewById(R.id.postDateView)
        val postImageView: ImageView = view.findViewById(R.id.postImageView)
        val gridViewItems: RelativeLayout = view.findViewById(R.id.grid_view_items)
        val starView: ImageView = view.findViewById(R.id.img_post_star)
        val stockText: TextView = view.findViewById(R.id.tv_stock)
        val cartLayout: RelativeLayout = view.findViewById(R.id.rl_cart)
        val ratingCount: TextView = view.findViewById(R.id.tv_rating_count)
        var ratingBar: RatingBar = view.findViewById(R.id.rb_product_rating)
        var addToCart: ImageView = view.findViewById(R.id.iv_add_to_cart)
        var deleteQuantity: ImageView = view.findViewById(R.id.iv_minus)
        var addQuantity: ImageView = view.findViewById(R.id.iv_plus)
        var quantityText: TextView = view.findViewById(R.id.tv_cart)
        var imgProductDiscount: CardView = view.findViewById(R.id.cv_post_percentage)
        var discountText: TextView = view.findViewById(R.id.tv_discount_percent)
    }

    /**
     * Rows are matched by itemId. A matched row is redrawn only when AMSPostListValue equality
     * reports a change.
     */
    object DataDifferentiator : DiffUtil.ItemCallback<AMSPostListValue>() {

        override fun areItemsTheSame(oldItem: AMSPostListValue, newItem: AMSPostListValue): Boolean {
            return oldItem.itemId == newItem.itemId
        }

        override fun areContentsTheSame(
            oldItem: AMSPostListValue,
            newItem: AMSPostListValue
        ): Boolean {
            return oldItem == newItem
        }

    }

}
