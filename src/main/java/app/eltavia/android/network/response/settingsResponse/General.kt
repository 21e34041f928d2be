/*
 * General settings, which hold only the app title.
 */
package app.eltavia.android.network.response.settingsResponse

data class General(
    val title: String? = null
)
