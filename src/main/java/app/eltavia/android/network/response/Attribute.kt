/*
 * A filter attribute's id and values; values starts empty.
 */
package app.eltavia.android.network.response

data class Attribute(
    val id: String? = null,
    val values: ArrayList<Values> = arrayListOf()
)
