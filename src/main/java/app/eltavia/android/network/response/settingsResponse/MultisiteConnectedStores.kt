package app.eltavia.android.network.response.settingsResponse

/**
 * A store of a multi-site app: its country and the client id that opens it.
 */
data class MultisiteConnectedStores(
    val client_id: String = "",
    val country_iso: String? = null,
    val store_name: String? = null
)
