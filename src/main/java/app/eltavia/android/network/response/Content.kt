package app.eltavia.android.network.response

/**
 * One content block of a page or post; itemType names the block ("title", "paragraph", ...).
 */
data class Content(
    val position: Int? = null,
    val status: Int? = null,
    val itemType: String? = null,
    val value: Value? = null,
    val style: Style? = null
)
