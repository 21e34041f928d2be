package com.obvomex.baselibrary.custompost

/**
 * One row of the post list: a post (title, date, image, featured) or, for AMSProductListAdapter,
 * a product with its stock, price, rating, discount and cart state. A data class, because the
 * adapters compare rows by equality to decide on a rebind.
 */
data class AMSPostListValue(
    var itemTitle: String? = null,
    var itemId: String? = null,
    var itemDate: String? = null,
    var itemImageUrl: String? = null,
    var isFeatured: Boolean = false,
    var showDate: Boolean = false,

    // Product fields
    var showOutOfStock: Int = 0,
    var stockString: String = "",
    var stockStatus: Boolean = false,
    var price: String = "",
    var salePrice: String? = null,
    var onSale: Boolean = false,
    var enableRating: Boolean = false,
    var ratingCount: Int = 0,
    var reviews: String = "",
    var stockQuantity: Int = 0,
    var type: String? = null,
    var isAddedToCart: Boolean = false,
    var cartQuantity: Int = 0,
    var enableDiscount: Boolean = false,
    var discountBadgeColor: String = "#D32F2F",
    var showDiscountPercentage: Int = 0,
    var discountTextColor: String = "#FFFFFF",
    var discountPercentage: String = ""
)
