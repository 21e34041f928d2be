/*
 * Folder name for the consent-screen background in the app's storage.
 */
package app.eltavia.android.network.response.settingsResponse

data class ConsentScreen(
    val background: String? = null
)
