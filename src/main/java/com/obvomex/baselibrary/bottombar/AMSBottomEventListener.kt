/*
 * Callbacks through which AMSBottomBar and its more page report taps and build errors to the host.
 */
package com.obvomex.baselibrary.bottombar

import android.view.View
import com.obvomex.baselibrary.model.AMSBottomMenuList

/**
 * Events of AMSBottomBar. A tab view's id is its page position.
 */
interface AMSBottomEventListener {
    /** A tab was tapped; also called for a tap on the current tab unless onBottomBarDoubleClick consumed it. */
    fun onBottomBarClick(v: View)

    /** The current tab was tapped again. Returning true consumes the tap. */
    fun onBottomBarDoubleClick(v: View): Boolean

    /** An item of the more page was tapped; position is its index among the more page's items. */
    fun onMoreFragmentClick(item: AMSBottomMenuList, position: Int) {}

    /**
     * Receives createBottomBar's failures: either the missing-configuration message or an
     * exception's text.
     */
    fun onErrorReceived(msg: String)
}
