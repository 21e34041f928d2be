/*
 * Int flags for camera and contacts permissions, null when absent.
 */
package app.eltavia.android.network.response.settingsResponse

data class AndroidPermissions(
    val isEnableCameraPermission: Int? = null,
    val isEnableContactsPermission: Int? = null
)
