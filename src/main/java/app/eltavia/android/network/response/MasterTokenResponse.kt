/*
 * Master-token reply; access_token defaults to an empty string rather than null.
 */
package app.eltavia.android.network.response

data class MasterTokenResponse(
    val access_token: String = ""
)
