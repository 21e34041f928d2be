package com.obvomex.baselibrary.custompost

/**
 * Events of AMSPostListView.
 */
interface AMSPostListListener {
    /** The filter button. */
    fun onFilterClicked()

    /** The sort button. */
    fun onSortingClicked()

    /** A tap on a row. */
    fun onItemClickedPageDetail(item: AMSPostListValue)

    /** Told when the list is created, before any page arrives. */
    fun getPostResponse()

    /** Tells which adapter the list uses: true for the product list, false for posts. */
    fun getAdapterType(isProductList: Boolean)

    /** The retry button of the time-out view. */
    fun onRefreshButtonClick()
}
