/*
 * The stores a multi-site app connects to; the list may be null.
 */
package app.eltavia.android.network.response.settingsResponse

data class MultisiteSupportData(
    val multisite_connected_stores: List<MultisiteConnectedStores>? = null
)
