/*
 * Declares a single required callback, which AdminViewModel passes into each AllAppsPagingSource
 * it creates.
 */
package app.eltavia.android.ui.listener

interface AllAppsListener {
    fun onLoginError()
}
