/*
 * A post author's id, name and profile image, each nullable.
 */
package app.eltavia.android.network.response

data class AuthorData(
    val id: String? = null,
    val name: String? = null,
    val profileImage: String? = null
)
