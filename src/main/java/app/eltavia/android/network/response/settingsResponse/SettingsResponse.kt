package app.eltavia.android.network.response.settingsResponse

/**
 * The app's settings as GET settings returns them. Property names are the JSON keys.
 */
data class SettingsResponse(
    val _id: String? = null,
    val init_updated_at: String? = null,
    val user_id: String? = null,
    val app_id: String? = null,
    val aws_url: String? = null,
    val aws_directory: AwsDirectory? = null,
    val appearance: Appearance? = null,
    val general1: General? = null,
    val billing: Billing? = null,
    val web_view_settings: WebViewSettings? = null,
    val androidPermissions: AndroidPermissions? = null,
    val app_monetization: AppMonetization? = null,
    val post_settings: PostSettings? = null
)
