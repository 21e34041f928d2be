/*
 * Describes one bottom menu entry: icon, title, type, content source and web view settings.
 */
package app.eltavia.android.network.response.settingsResponse

data class BottomMenuItem(
    val id: String,
    val individual_selected_item_id: String? = null,
    val invidual_selected_item_id: String? = null,
    val isCms: Any,
    val is_default: Int,
    val item_icon: String? = null,
    val item_icon_flaticon_color: String? = null,
    val item_icon_newtype: String,
    val item_icon_type: String,
    val item_name: String,
    val item_position: Int,
    val position: Int,
    val item_title: String,
    val item_type: String,
    val post_type: String,
    val rest_base: String,
    val slug: String,
    val status: Int,
    val web_view_settings: WebViewSettings,
    val web_view_url: String
)
