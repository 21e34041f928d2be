/*
 * Every callback must be implemented. onItemClicked receives the AMSSideMenuItem bound to the
 * tapped row.
 */
package com.obvomex.baselibrary.sidemenu

import com.obvomex.baselibrary.model.AMSSideMenuItem

/**
 * Clicks in an AMSSideMenu.
 */
interface AMSSideMenuListener {
    fun onCloseButtonClicked()

    fun onEmailClicked()

    fun onSettingButtonClicked()

    fun onShareClicked()

    fun onAppMenuClicked()

    fun onCallClicked()

    fun onItemClicked(item: AMSSideMenuItem)
}
