package app.eltavia.android.network.response.settingsResponse

/**
 * Folder names under aws_url/user_id/app_id where the app's files are stored.
 */
data class AwsDirectory(
    val icons: Icons? = null,
    val consent_screen: ConsentScreen? = null,
    val customCms: CustomCms? = null
)
