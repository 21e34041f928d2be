/*
 * Status of customer support and its list of chat modules.
 */
package app.eltavia.android.network.response.settingsResponse

data class CustomerSupportModules(
    val status: Int? = null,
    val data: List<CustomerSupportModuleItem>? = null
)
