/*
 * Pairs optional app data, null by default, with a required portal_data string.
 */
package app.eltavia.android.network.response.settingsResponse

data class ButtonColorObject(
    val app_data: AppData? = null,
    val portal_data: String
)
