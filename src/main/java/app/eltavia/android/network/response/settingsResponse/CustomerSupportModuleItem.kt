package app.eltavia.android.network.response.settingsResponse

/**
 * One chat module; module is one of the API support-module names.
 */
data class CustomerSupportModuleItem(
    val module: String? = null,
    val module_status: Int = 0,
    val module_data: ModuleData? = null
)
