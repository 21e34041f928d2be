package app.eltavia.android.network.response.settingsResponse

/**
 * A colour as the app uses it: one or more colours, their gradient stops, angle and type
 * ("linear", "circle", or plain).
 */
data class AppData(
    val colors: List<AppDataColor>? = null,
    val locations: List<String>? = null,
    val angle: Float? = null,
    val type: String? = null
)
