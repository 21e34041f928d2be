package app.eltavia.android.network.response.settingsResponse

/**
 * Header and button colours, each as a colour object and as a plain hex string.
 */
data class BaseStyle(
    val header_primary_color_object: ButtonColorObject? = null,
    val header_primary_color: String? = null,
    val header_secondary_color_object: ButtonColorObject? = null,
    val header_secondary_color: String? = null,
    val header_font_name: String? = null,
    val button_color_object: ButtonColorObject? = null,
    val button_color: String? = null,
    val button_text_color_object: ButtonColorObject? = null,
    val button_text_color: String? = null
)
