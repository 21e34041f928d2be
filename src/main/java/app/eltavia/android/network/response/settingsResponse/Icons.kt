/*
 * Icon folder names per style: light, bold, regular and flaticon.
 */
package app.eltavia.android.network.response.settingsResponse

data class Icons(
    val light: String? = null,
    val bold: String? = null,
    val regular: String? = null,
    val flaticon: String? = null
)
