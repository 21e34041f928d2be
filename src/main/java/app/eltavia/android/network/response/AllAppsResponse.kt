package app.eltavia.android.network.response

/**
 * One page of the user's apps; code is 200 on success and 401 when the admin token is refused.
 */
data class AllAppsResponse(
    val code: Int? = null,
    val data: List<AllAppsItem> = emptyList()
)
