/*
 * Callbacks that AMSCustomPageView and AMSPageListView raise for title-bar, row, block, link,
 * gallery, chip and related-post taps. The views only forward these events. onRefreshButtonClick,
 * onCatTagItemClick and onItemPostClick have empty default bodies, so a host overrides only the
 * taps its screen can produce.
 */
package com.obvomex.baselibrary.custompages

import android.widget.ImageView

import com.obvomex.baselibrary.custompost.AMSPostListValue
import com.obvomex.baselibrary.titlebar.AMSTitleBar

/**
 * Listener of the page list and of the page detail view.
 */
interface AMSCustomPageListener {
    /**
     * Forwarded from the title bar's left button, which both views set to BACK when they are
     * built.
     */
    fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType)

    /** A row of the page list. */
    fun onItemClick(positionItem: AMSPageListValue)

    /** The retry button of the time-out view. */
    fun onRefreshButtonClick() {}

    /** A button block of the page. */
    fun onButtonClick(positionItem: AMSCustomPagesValue)

    /** A link tapped inside a paragraph block. */
    fun onWebviewRedirection(url: String)

    /** An image of a gallery block: all image URLs of that gallery and the tapped index. */
    fun onGalleyItemClick(imageList: List<String>, position: Int, imageView: ImageView)

    /** A category chip (isCategory true) or a tag chip of a post. */
    fun onCatTagItemClick(itemId: String, name: String, isCategory: Boolean) {}

    /** A related post under a post. */
    fun onItemPostClick(positionItem: AMSPostListValue) {}
}
