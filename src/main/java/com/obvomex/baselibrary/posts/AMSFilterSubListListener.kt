package com.obvomex.baselibrary.posts

/**
 * Clicks of AMSFilterSubListView.
 */
interface AMSFilterSubListListener {
    /** A row was checked or unchecked; isChecked is its new state. */
    fun onItemListClick(item: AMSFilterModel, isChecked: Boolean)
}
