/*
 * Groups the bottom menu, side menu, contact block and base style settings.
 */
package app.eltavia.android.network.response.settingsResponse

data class Appearance(
    val bottom_menu: BottomMenu? = null,
    val side_menu: SideMenu? = null,
    val customer_information: CustomerInformation? = null,
    val base_style: BaseStyle? = null
)
