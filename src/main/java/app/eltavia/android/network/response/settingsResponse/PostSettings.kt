package app.eltavia.android.network.response.settingsResponse

/**
 * Post list and post detail settings. The flags are 1 when on.
 */
data class PostSettings(
    val showPublishDateListing: Int = 1,
    val postsViewStyle: String? = null,
    val enablePostSearch: Int? = null,
    val showCategories: Int? = null,
    val showTags: Int? = null,
    val showAuthor: Int? = null,
    val showRelatedPosts: Int? = null,
    val showPublishDate: Int? = null,
    val relatedTo: String? = null
)
