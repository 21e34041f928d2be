/*
 * Holds the bottom menu's styling settings: colour objects and colour strings, show and grid-view
 * switches, grid column count and tile shape, plus the menu icon and text values.
 */
package app.eltavia.android.network.response.settingsResponse

/**
 * Seven parameters have no default and must be passed to the constructor: the selected-text, text
 * and grid tile-border colour objects, which still accept null, and the Int values for showing
 * text, grid view, grid icons and grid text. The grid column count defaults to 2 and show-icon
 * defaults to 1. Every other parameter defaults to null.
 */
data class BottomMenuStyle(
    val bottom_menu_bg_colour_object: ButtonColorObject? = null,
    val bottom_menu_border_colour_object: ButtonColorObject? = null,
    val bottom_menu_icon_colour_object: ButtonColorObject? = null,
    val bottom_menu_selected_icon_colour_object: ButtonColorObject? = null,
    val bottom_menu_selected_text_colour_object: ButtonColorObject?,
    val bottom_menu_text_colour_object: ButtonColorObject?,
    val bottom_menu_show_text: Int,
    val bottom_menu_bg_colour: String? = null,
    val bottom_menu_border_colour: String? = null,
    val bottom_menu_icon_and_text_colour: String? = null,
    val bottom_menu_selected_item_colour: String? = null,
    val bottom_menu_grid_page_bg_color_object: ButtonColorObject? = null,
    val bottom_menu_grid_view_bg_color_object: ButtonColorObject? = null,
    val bottom_menu_grid_view_icon_color_object: ButtonColorObject? = null,
    val bottom_menu_grid_view_icon_text_color_object: ButtonColorObject? = null,
    val bottom_menu_grid_view_tile_background_color_object: ButtonColorObject? = null,
    val bottom_menu_grid_view_tile_border_color_object: ButtonColorObject?,
    val bottom_menu_grid_view_column: Int? = 2,
    val bottom_menu_show_grid_view: Int,
    val bottom_menu_grid_view_show_icon: Int,
    val bottom_menu_grid_view_show_text: Int,
    val bottom_menu_show_icon: Int? = 1,
    val bottom_menu_grid_view_tile_shape: String? = null,
    val bottom_menu_icon_colour_type_for_menu: String? = null,
    val bottom_menu_icon_for_menu: String? = null,
    val bottom_menu_text_for_menu: String? = null
)
