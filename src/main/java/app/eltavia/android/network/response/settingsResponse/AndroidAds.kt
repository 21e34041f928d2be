package app.eltavia.android.network.response.settingsResponse

/**
 * Banner settings per screen: a toggle (non-zero = on) and the configured ad units.
 */
data class AndroidAds(
    val webViewToggle: Int? = null,
    val web_view_ads: List<AdItem>? = null,
    val blogListsPageToggle: Int? = null,
    val blogListsPageAds: List<AdItem>? = null,
    val pageListsToggle: Int? = null,
    val pageListsAds: List<AdItem?>? = null,
    val pageOrBlogDetailPageToggle: Int? = null,
    val pageOrBlogDetailPageAds: List<AdItem>? = null
)
