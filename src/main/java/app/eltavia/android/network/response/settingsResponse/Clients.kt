/*
 * Holds a client identifier together with an integer multisite add-on status.
 */
package app.eltavia.android.network.response.settingsResponse

data class Clients(
    val client_id: String,
    val multisite_addon_status: Int
)
