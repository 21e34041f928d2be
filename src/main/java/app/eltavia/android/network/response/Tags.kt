/*
 * A post tag; id and name are mutable vars.
 */
package app.eltavia.android.network.response

data class Tags(
    var id: String? = null,
    var name: String? = null
)
