/*
 * Callbacks get the button type stored at tap time, so one handler can tell back from menu and
 * search from clear.
 */
package com.obvomex.baselibrary.titlebar

/**
 * Clicks of an AMSTitleBar. Only the left button must be handled.
 */
interface AMSTitleBarListener {
    fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType)

    fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {}

    fun onSearchBarClicked() {}

    fun onSearchFinished(searchText: String?) {}

    fun onSearchClearClicked() {}
}
