/*
 * Callbacks that AMSMyAppsView sends its host: search and its closing, a tapped app, the Skip,
 * Create and Logout buttons, layout switches and load errors.
 */
package com.obvomex.baselibrary.myapp

/**
 * Events of an AMSMyAppsView. setupListView/setupGridView ask the host for the data of the chosen
 * layout, which it hands back through updateListView/updateGridView.
 */
interface AMSMyAppListener {
    fun onSearchClicked(text: String)

    fun onCloseSearch()

    fun loadApp(amsItem: AMSAllAppValue)

    fun onSkipButtonClicked()

    fun onCreateButtonClicked()

    fun onLogoutClicked()

    fun setupListView()

    fun setupGridView()

    fun showError(msg: String)
}
