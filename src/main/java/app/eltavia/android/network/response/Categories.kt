/*
 * A post category with its tree level and parent; id and name are mutable.
 */
package app.eltavia.android.network.response

data class Categories(
    var id: String? = null,
    var name: String? = null,
    val level: Int? = null,
    val parent: String? = null
)
