/*
 * Folder name for custom CMS files in the app's storage.
 */
package app.eltavia.android.network.response.settingsResponse

data class CustomCms(
    val customCms: String? = null
)
