/*
 * One app of the user's app list with its client credentials and image; every field may be null.
 */
package app.eltavia.android.network.response

data class AllAppsItem(
    val id: String? = null,
    val app_name: String? = null,
    val client_id: String? = null,
    val client_secret: String? = null,
    val image: String? = null,
    val website_technology: String? = null
)
