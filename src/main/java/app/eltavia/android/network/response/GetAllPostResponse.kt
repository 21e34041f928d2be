package app.eltavia.android.network.response

/**
 * One page of posts and the filter attributes ("category", "post_tag") of the whole result.
 */
data class GetAllPostResponse(
    val listposts: List<GetAllPagesResponseList>? = null,
    val attributes: List<Attribute>? = null
)
