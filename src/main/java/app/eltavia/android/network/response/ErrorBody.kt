package app.eltavia.android.network.response

/**
 * Body of a failed request, e.g. {"message":"Unauthenticated. Invalid Master token."}.
 */
data class ErrorBody(
    val message: String? = null
)
