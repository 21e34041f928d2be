/*
 * One AppData colour: a hex string and an alpha, both optional.
 */
package app.eltavia.android.network.response.settingsResponse

data class AppDataColor(
    val hex: String? = null,
    val alpha: Float? = null
)
