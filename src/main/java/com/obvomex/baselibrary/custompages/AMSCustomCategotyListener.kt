/*
 * Callbacks that the category list sends to its host: title bar taps, arrow and row taps, gallery
 * taps and retry.
 */
package com.obvomex.baselibrary.custompages

import android.widget.ImageView

import com.obvomex.baselibrary.titlebar.AMSTitleBar

/**
 * Listener of the category list. Unlike AMSCustomPageListener, an arrow tap is handed to the host
 * (onArrowClick), which opens the sub-list itself. Kept apart from AMSCustomPageListener: the two
 * declare onGalleyItemClick with different list types.
 */
interface AMSCustomCategotyListener {
    fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType)
    fun onArrowClick(positionItem: AMSPageListValue)
    fun onItemClick(positionItem: AMSPageListValue)
    /**
     * position is an index into imageList, and imageView is the view that was tapped.
     */
    fun onGalleyItemClick(imageList: List<String?>, position: Int, imageView: ImageView)

    /** The retry button of the time-out view. */
    fun onRefreshButtonClick() {}
}
