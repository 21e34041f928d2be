/*
 * Status of the consent-form feature and the form's data.
 */
package app.eltavia.android.network.response.settingsResponse

data class ConsentFormFeature(
    val status: Int? = null,
    val data: ConsentFormData? = null
)
