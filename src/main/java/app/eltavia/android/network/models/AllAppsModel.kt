package app.eltavia.android.network.models

/**
 * Body of the app-list request: the page (from 1), its size, the search text and the product type.
 */
data class AllAppsModel(
    val page: Int,
    val pageSize: Int,
    val search: String,
    val productType: String
)
