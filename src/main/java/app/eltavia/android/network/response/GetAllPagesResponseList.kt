package app.eltavia.android.network.response

/**
 * A page or a post: its tree place, publish state, display flags and content blocks.
 */
data class GetAllPagesResponseList(
    val id: String? = null,
    val title: String? = null,
    val status: String? = null,
    val level: Int? = null,
    val parent: String? = null,
    val createdAt: String? = null,
    val sourceFile: String? = null,
    val isFeatured: Boolean = false,
    val overridePostMaster: Int? = null,
    val showCategories: Int? = null,
    val showTags: Int? = null,
    val showAuthor: Int? = null,
    val showRelatedPost: Int? = null,
    val showPublishDate: Int? = null,
    val relatedTo: String? = null,
    val authorData: AuthorData? = null,
    val categories: List<Categories>? = null,
    val tags: List<Tags>? = null,
    val content: ArrayList<Content> = arrayListOf()
)
