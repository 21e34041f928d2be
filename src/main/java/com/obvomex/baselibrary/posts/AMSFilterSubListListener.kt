package com.obvomex.baselibrary.posts

/**
 * Clicks of AMSFilterSubListView.
 */
interface AMSFilterSubListListener {
    /** A row was checked or unchecked; isChecked is its new state. */
    fun onItemListClick(itemList: AMSFilterModel, isChecked: Boolean)
}
