/*
 * Settings for one chat module. show_chat_on_all_screen is an Int flag, and every field may be
 * null.
 */
package app.eltavia.android.network.response.settingsResponse

data class ModuleData(
    val show_chat_on_all_screen: Int? = null,
    val android_api_key: String? = null,
    val android_app_id: String? = null,
    val module_script: String? = null,
    val module_url: String? = null,
    val module_licence_id: String? = null,
    val module_account_key: String? = null
)
