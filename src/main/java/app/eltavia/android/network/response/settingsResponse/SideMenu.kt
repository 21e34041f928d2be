/*
 * Side menu settings read from JSON: the menu type and its custom items.
 */
package app.eltavia.android.network.response.settingsResponse

data class SideMenu(
    val menu_type: String? = null,
    val custom_cms_items: List<BottomMenuItem>? = null
)
