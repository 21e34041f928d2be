package app.eltavia.android.network.response.settingsResponse

/**
 * One ad unit and where it goes ("top" or "bottom").
 */
data class AdItem(
    val ad_unit_id: String? = null,
    val ad_position: String? = null
)
