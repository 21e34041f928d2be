/*
 * Holds the web view display settings that Gson reads from a settings response, with one property
 * per JSON key. Properties without an annotation are matched to keys by their own names, and the
 * annotated ones map named keys onto properties.
 */
package app.eltavia.android.network.response.settingsResponse

import com.google.gson.annotations.SerializedName

/**
 * The first eleven properties are non-null strings, even those ending in _bool. The loader, title
 * and pull-to-refresh switches are Int values defaulting to 1. Keys show_native_loader and
 * enable_pull_to_refresh fill show_loader and pull_to_refresh.
 */
data class WebViewSettings(val show_domain: String, val show_back_and_forth_arrows: String, val show_options_shortcut: String,
                        val show_app_header_bool: String, val show_web_view_header_bool: String,
                        val show_web_view_footer_bool: String, val show_web_view_sidebar_bool: String,
                        val hide_html_element_by_class: String, val hide_html_element_by_id: String, val enable_pinch_to_zoom_bool: String,
                        val remember_cookies_bool: String, @SerializedName("show_native_loader") var show_loader: Int = 1, @SerializedName("native_loader_duration") var native_loader_duration : String? = null, @SerializedName("show_website_title") var show_website_title: Int = 1,
                        @SerializedName("show_custom_title") var show_custom_title: Int = 1,
                        @SerializedName("custom_title") var custom_title: String? = null,
                        @SerializedName("title_alignment") var title_alignment: String? = null,
                        @SerializedName("background_color") var background_color: ButtonColorObject? = null,
                        @SerializedName("border_color") var border_color: ButtonColorObject? = null,
                        @SerializedName("icon_color") var icon_color: ButtonColorObject? = null,
                        @SerializedName("text_color") var text_color: ButtonColorObject? = null,
                        @SerializedName("enable_pull_to_refresh") var pull_to_refresh: Int? = 1)
