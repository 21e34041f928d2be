/*
 * Bottom menu settings with items and style; enable_bottom_menu defaults to 1 and may be null.
 */
package app.eltavia.android.network.response.settingsResponse

data class BottomMenu(
    val bottom_menu_items: List<BottomMenuItem>,
    val enable_bottom_menu: Int? = 1,
    val bottom_menu_style: BottomMenuStyle
)
