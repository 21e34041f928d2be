/*
 * Result code and message of a logout request, both optional.
 */
package app.eltavia.android.network.response

data class LogOutResponse(
    val code: Int? = null,
    val message: String? = null
)
