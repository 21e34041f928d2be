package app.eltavia.android.network.response

/**
 * Identity and last change time of the settings, compared with the stored settings.
 */
data class InitApiResponse(
    val _id: String? = null,
    val init_updated_at: String? = null
)
