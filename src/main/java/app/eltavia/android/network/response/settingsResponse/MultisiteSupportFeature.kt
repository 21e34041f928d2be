/*
 * Status of multi-site support and its connected-store data.
 */
package app.eltavia.android.network.response.settingsResponse

data class MultisiteSupportFeature(
    val status: Int? = null,
    val data: MultisiteSupportData? = null
)
