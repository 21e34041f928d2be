/*
 * Builds the app's home screen from the stored settings: each enabled bottom menu item becomes a
 * page in a navigation view, shown either as a tab or on a grid "more" page. initBottomBar filters
 * and sorts the menu items, asks loadScreen for each item's fragment and fills the adapter, then
 * configures and creates the bottom bar. Taps come back through the bottom bar listener callbacks,
 * which switch or refresh pages; loadFragment records the page shown so that later taps and
 * permission results reach the right fragment. onCreate must run initBottomBar before
 * initIntercomLauncher, because the chat checks and the launcher's position read the fields it
 * fills. The activity also asks for notification permission and sends location permission results
 * on to the web page that is showing.
 */
package app.eltavia.android.ui.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import app.eltavia.android.R
import app.eltavia.android.base.BaseActivity
import app.eltavia.android.base.utils.AMSCustomColorUtils
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.response.settingsResponse.BottomMenuItem
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import app.eltavia.android.ui.fragments.CustomChatFragment
import app.eltavia.android.ui.fragments.CustomWebFragment
import app.eltavia.android.ui.fragments.EmptyFragment
import app.eltavia.android.ui.fragments.MenuFragment
import app.eltavia.android.ui.fragments.PageDetailFragment
import app.eltavia.android.ui.fragments.PageListFragment
import app.eltavia.android.ui.fragments.PostBlogListFragment
import app.eltavia.android.ui.fragments.PostCategoryFragment
import app.eltavia.android.ui.fragments.PostTagsFragment
import app.eltavia.android.ui.fragments.SettingsFragment
import com.obvomex.baselibrary.bottombar.AMSBottomBar
import com.obvomex.baselibrary.bottombar.AMSBottomEventListener
import com.obvomex.baselibrary.model.AMSBottomBarValue
import com.obvomex.baselibrary.model.AMSBottomMenuList
import com.obvomex.baselibrary.model.AMSColorItem
import com.obvomex.baselibrary.model.AMSColorModel
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.utils.CommonUtils
import com.obvomex.baselibrary.viewFragment.AMSNavigationView
import com.obvomex.baselibrary.viewFragment.AMSViewFragmentAdapter
import com.obvomex.baselibrary.webview.AMSWebView
import com.obvomex.chatlibrary.AMSChatUtils
import com.obvomex.chatlibrary.AMSChatValue
import com.obvomex.chatlibrary.AMSChatView
import com.obvomex.chatlibrary.AMSChatViewImpl
import io.sentry.android.core.SentryLogcatAdapter
import java.util.Locale

/**
 * Registers as the bottom bar's event listener in initBottomBar, so tab taps, more-page taps and
 * bar errors come back through the overrides below.
 */
class HomeActivity : BaseActivity(), AMSBottomEventListener {

    /**
     * Set only by initBottomBar. It stays null when the bottom menu is disabled, and every reader
     * then finds no chat add-ons and no side menu.
     */
    private var data: SettingsResponse? = null
    private lateinit var viewFragment: AMSNavigationView
    private lateinit var bottomBar: AMSBottomBar
    /**
     * The adapter position last shown. onBottomBarClick compares it with the tapped tab's view id
     * to tell a new tab from a repeated tap.
     */
    private var mBottomBarPosition: Int = 0
    /**
     * Page positions are the itemCount values that initBottomBar hands out, starting at 0. The
     * same numbers are used for loadFragment, updateButtonUI and the tab view ids.
     */
    private val bottomAdapter = AMSViewFragmentAdapter(supportFragmentManager)
    /**
     * Starts at 0 and is overwritten by each item whose is_default is 1, so the last default item
     * wins.
     */
    private var defaultSelection: Int? = 0
    /**
     * Every entry given to the bar: the tabs, the more tab and the more-page items. Its size
     * decides whether showBottomBar shows the bar and where the chat launcher sits.
     */
    private val bottomMenuItems: MutableList<AMSBottomMenuList> = arrayListOf()
    /**
     * The settings items that pass the filter, sorted by item_position. checkBottomBarMenu
     * searches this list by index.
     */
    private var bottomMenuItemsMain: MutableList<BottomMenuItem> = arrayListOf()
    /**
     * Fragments for the items past the fourth when there are more than five. onMoreFragmentClick
     * indexes this list by the tapped grid position.
     */
    private var moreFragment: MutableList<Fragment> = arrayListOf()
    /**
     * Starts true and becomes false as soon as any kept item fails checkFlatIcon. It is then
     * copied onto every tab entry.
     */
    private var isFlatIcon: Boolean = true
    private var isMoreFlatIcon: Boolean = true
    private var currentFragment: Fragment? = null
    private lateinit var allAps: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applied before setContentView so the layout is inflated with the saved locale and its
        // layout direction.
        setLanguage(CMSSharePreferences.getStringSharedPreferences("local", this))
        setContentView(R.layout.activity_home)

        allAps = findViewById(R.id.img_all_apps)
        // The all-apps button shows only in demo mode. Its click opens AuthActivity with
        // FromStartUp set to false.
        if (API.IS_DEMO) {
            allAps.visibility = View.VISIBLE
        } else {
            allAps.visibility = View.GONE
        }

        allAps.setOnClickListener { view ->
            val intent = Intent(this, AuthActivity::class.java)
            val bundle = Bundle()
            bundle.putBoolean("FromStartUp", false)
            intent.putExtras(bundle)
            startActivity(intent)
        }

        bottomBar = findViewById(R.id.bottomNav)
        viewFragment = findViewById(R.id.home_container)

        val settingsData = APIData.getInstance().getSettingsData(this)

        // Runs here and again in onResume and after orientation changes, so the edge-to-edge setup
        // and the inset listener are applied again each time.
        setStatusBarColor()

        // A missing flag counts as enabled. Only an explicit value other than 1 takes this
        // single-empty-page path. That path leaves data null, so the chat checks in loadScreen and
        // initIntercomLauncher find nothing.
        if (settingsData?.appearance?.bottom_menu?.enable_bottom_menu != null && settingsData.appearance.bottom_menu.enable_bottom_menu != 1) {
            // Bottom menu disabled: show a single empty fragment and hide the bar
            val dummyFragment = EmptyFragment()
            // This lone placeholder is the only adapter position, so loadFragment(0) is the only
            // valid page.
            bottomAdapter.addFragment(0, dummyFragment)
            viewFragment.setViewAdapter(bottomAdapter)
            loadFragment(0)
            bottomBar.setBottomBarVisibility(View.GONE)
        } else {
            // initBottomBar stores the settings in data. isMenuEnabled, the chat branch of
            // loadScreen and initIntercomLauncher all read data, so this must run before them.
            initBottomBar(settingsData!!)
        }

        // Permission failures are only printed, so onCreate goes on to initIntercomLauncher either
        // way.
        if (API.isPushNotificationEnable() == 1) {
            try {
                getNotificationPermission()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        initIntercomLauncher()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarColor()
    }

    /**
     * Both orientations run the same call. Any other orientation value leaves the window as it is.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setStatusBarColor()
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setStatusBarColor()
        }
    }

    /**
     * Draws the layout behind a transparent status bar. The inset listener pads the root on the
     * left, right and bottom but not the top, and hands the top inset to AMSCustomColorUtils
     * instead. For example, a top inset of 63 and a bottom inset of 48 give padding (0, 0, 0, 48)
     * and a status height of 63. Returning CONSUMED keeps the insets from being passed on to child
     * views.
     */
    private fun setStatusBarColor() {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                )
        window.statusBarColor = Color.TRANSPARENT
        WindowCompat.setDecorFitsSystemWindows(window, false)
        var mTitleTopHeight = 0
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<ConstraintLayout>(R.id.rootMain)) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            mTitleTopHeight = insets.top
            // Set the padding
            view.setPadding(insets.left, 0, insets.right, insets.bottom)
            AMSCustomColorUtils.setStatusHeight(
                mTitleTopHeight
            )

            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Everything below runs inside one try. Any exception is printed, and the rest of the setup,
     * including the final loadFragment, is skipped.
     */
    private fun initBottomBar(data: SettingsResponse) {
        try {
            this.data = data

            // Each icon base URL is aws_url, "/" and the directory name with a trailing "/". For
            // example, aws_url "A" and light "L" give "A/L/". The flat-icon base has no trailing
            // slash, so item icons are appended to it exactly as stored.
            if (data.aws_directory?.icons != null) {
                if (data.aws_directory.icons.light != null) {
                    AMSUtils.setAWSLightUrl(data.aws_url + "/" + data.aws_directory.icons.light + "/")
                }
                if (data.aws_directory.icons.bold != null) {
                    AMSUtils.setAWSBoldUrl(data.aws_url + "/" + data.aws_directory.icons.bold + "/")
                }
                if (data.aws_directory.icons.regular != null) {
                    AMSUtils.setAWSRegularUrl(data.aws_url + "/" + data.aws_directory.icons.regular + "/")
                }
                if (data.aws_directory.icons.flaticon != null) {
                    AMSUtils.setAMSFlatIconUrl(
                        data.aws_url + "/" + data.user_id + "/" + data.app_id + "/" + data.aws_directory.icons.flaticon
                    )
                }
            }

            if (data.appearance?.bottom_menu != null) {
                val bottomMenu = data.appearance.bottom_menu

                val bottomMenuStyle = bottomMenu.bottom_menu_style
                bottomMenuItemsMain = arrayListOf()
                // Only items with status 1 that get a screen are kept, so an item without one
                // (chat unpaid, the menu with the side menu off) takes no tab or more-page place.
                // One kept item without a flat icon turns isFlatIcon off for the whole bar.
                for (i in 0 until bottomMenu.bottom_menu_items.size) {
                    val item = bottomMenu.bottom_menu_items[i]

                    // loadScreen is called here only to test whether the item gets a screen. The
                    // fragment it builds is thrown away, and the loop below builds a new one.
                    if (item.status == 1 && loadScreen(true, item) != null) {
                        val itemFlat = checkFlatIcon(item)
                        bottomMenuItemsMain.add(item)
                        if (!itemFlat) {
                            isFlatIcon = false
                        }
                    }
                }
                // sortBy keeps the original order for items with the same item_position.
                if (bottomMenuItemsMain.size > 1) bottomMenuItemsMain.sortBy { it.item_position }

                CommonUtils.showLogs(
                    "IS Flat Icon -- " + isFlatIcon + "---- is More Icon --- " + isMoreFlatIcon + "}"
                )

                // The next free adapter position. It also becomes the tab view id that
                // onBottomBarClick receives.
                var itemCount = 0

                for (i in 0 until bottomMenuItemsMain.size) {
                    val bottomItem = bottomMenuItemsMain[i]

                    if (bottomItem.status == 1) {
                        val tabMenu = AMSBottomMenuList()
                        tabMenu.setFlatIcon(isFlatIcon)
                        val type = bottomItem.item_icon_type
                        // The icon URL is picked by item_icon_type. Any type other than the four
                        // named ones falls back to an icons folder under the user id and app id.
                        val url = when (type) {
                            "flaticon" -> {
                                AMSUtils.aMSFlatIconUrl + bottomItem.item_icon
                            }

                            "light" -> {
                                data.aws_url + "/" + data.aws_directory?.icons?.light + "/" + bottomItem.item_icon
                            }

                            "regular" -> {
                                data.aws_url + "/" + data.aws_directory?.icons?.regular + "/" + bottomItem.item_icon
                            }

                            "bold" -> {
                                data.aws_url + "/" + data.aws_directory?.icons?.bold + "/" + bottomItem.item_icon
                            }

                            else -> {
                                data.aws_url + "/" + data.user_id + "/" + data.app_id + "/icons/" + bottomItem.item_icon
                            }
                        }

                        tabMenu.setImageUrl(url)
                        tabMenu.setTextValue(bottomItem.item_name)
                        tabMenu.setDefault(bottomItem.is_default)
                        // Up to five items each get their own tab. With more items, indexes 0 to 3
                        // become tabs, a more tab comes next, and the rest go to the more page.
                        // With seven items, for example, the tabs take positions 0 to 3, the more
                        // page takes 4, itemCount ends at 5, and items 4 to 6 become moreFragment
                        // entries 0 to 2.
                        when {
                            bottomMenuItemsMain.size <= 5 -> {
                                // The filter above already required a non-null screen, so this
                                // branch adds a tab for every item and itemCount keeps pace with
                                // the index.
                                val fragment = loadScreen(true, bottomItem)
                                if (fragment != null) {
                                    bottomMenuItems.add(tabMenu)
                                    bottomAdapter.addFragment(itemCount, fragment)
                                }

                                if (bottomItem.is_default == 1) {
                                    defaultSelection = itemCount
                                }
                                itemCount++
                            }
                            i < 4 -> {
                                val screen = loadScreen(true, bottomItem)
                                if (screen != null) {
                                    bottomMenuItems.add(tabMenu)
                                    bottomAdapter.addFragment(itemCount, screen)
                                }

                                if (bottomItem.is_default == 1) {
                                    defaultSelection = itemCount
                                }

                                // The more tab is added right after the fourth tab. If the bar
                                // gives no more fragment, no more tab is added, and only the
                                // itemCount++ below runs.
                                if (i == 3 && bottomMenuItemsMain.size > 5) {
                                    val moreFragment = bottomBar.moreFragment
                                    if (moreFragment != null) {
                                        val moreTab = AMSBottomMenuList()
                                        moreTab.setFlatIcon(isFlatIcon)
                                        if (bottomMenuStyle.bottom_menu_icon_for_menu != null) {
                                            moreTab.setImageUrl(AMSUtils.aMSFlatIconUrl + bottomMenuStyle.bottom_menu_icon_for_menu)
                                        }
                                        if (bottomMenuStyle.bottom_menu_text_for_menu != null) {
                                            moreTab.setTextValue(bottomMenuStyle.bottom_menu_text_for_menu)
                                        }
                                        // The fourth item keeps its position and the more page
                                        // takes the next one. For example, the item stays at 3,
                                        // the more page goes to 4, and the line below moves
                                        // itemCount on to 5.
                                        itemCount++
                                        bottomMenuItems.add(moreTab)
                                        bottomAdapter.addFragment(itemCount, moreFragment)

                                    }
                                }
                                itemCount++
                            }
                            else -> {
                                // Passing false makes loadScreen read individual_selected_item_id
                                // and mark the fragment as not coming from the bottom bar.
                                val screen = loadScreen(false, bottomItem)
                                if (screen != null) {
                                    tabMenu.setFlatIcon(isFlatIcon)
                                    bottomMenuItems.add(tabMenu)
                                    moreFragment.add(screen)
                                    if (bottomItem.is_default == 1) {
                                        // A default more-page item also gets a page of its own at
                                        // itemCount so it can open first. itemCount is not
                                        // advanced here, so a later default more-page item takes
                                        // the same position.
                                        val defFragment = loadScreen(true, bottomItem)
                                        if (defFragment != null) {
                                            defaultSelection = itemCount
                                            bottomAdapter.addFragment(itemCount, defFragment)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Set only after every page has been added, so the view sees the full adapter.
                viewFragment.setViewAdapter(bottomAdapter)

                var textColorNormalHex: String? = null
                var textColorSelectedHex: String? = null
                var imageColorNormalHex :String? = null
                var imageColorSelectedHex : String? = null
                var borderColorHex :String? = null
                var borderColorAlpha: Float? = null
                // If any lookup throws, that color and the ones after it stay null and are still
                // passed to setHex.
                try {
                    textColorNormalHex = AMSCustomColorUtils.getBottomBarNormalTextColor()
                    textColorSelectedHex = AMSCustomColorUtils.getBottomBarSelectedTextColor()
                    imageColorNormalHex = AMSCustomColorUtils.getBottomBarNormalIconColor()
                    imageColorSelectedHex = AMSCustomColorUtils.getBottomBarSelectedIconColor()
                    borderColorHex = AMSCustomColorUtils.getBottomBarBorderColor()
                    borderColorAlpha = AMSCustomColorUtils.getBottomBarBorderAlpha()
                } catch (e: Exception) {
                    CommonUtils.showException(e)
                }

                // The two flags have different defaults: text shows only when the value is 1,
                // while icons also show when the value is missing.
                val isShowText = bottomMenuStyle.bottom_menu_show_text == 1
                val isShowIcon = bottomMenuStyle.bottom_menu_show_icon == null ||
                        bottomMenuStyle.bottom_menu_show_icon == 1

                val textColorNormal = AMSColorItem()
                textColorNormal.setHex(textColorNormalHex)
                val textColorSelected = AMSColorItem()
                textColorSelected.setHex(textColorSelectedHex)
                val imageColorNormal = AMSColorItem()
                imageColorNormal.setHex(imageColorNormalHex)
                val imageColorSelected = AMSColorItem()
                imageColorSelected.setHex(imageColorSelectedHex)
                val borderColor = AMSColorItem()
                borderColor.setHex(borderColorHex)
                borderColor.setAlpha(borderColorAlpha)

                val config: AMSBottomBarValue = AMSBottomBarValue.Builder
                    .setBottomMenuList(bottomMenuItems)
                    .setTextNormalColor(textColorNormal)
                    .setTextSelectedColor(textColorSelected)
                    .setImageNormalColor(imageColorNormal)
                    .setImageSelectedColor(imageColorSelected)
                    .setBorderColor(borderColor)
                    .setShowText(isShowText)
                    .setShowIcon(isShowIcon)
                    .build()


                val isShowGrid = bottomMenuStyle.bottom_menu_show_grid_view == 1
                val tileTextColor = AMSCustomColorUtils.getCustomBackgroundColor(bottomMenuStyle.bottom_menu_grid_view_icon_text_color_object?.app_data)
                val tileIconColor =
                    AMSCustomColorUtils.getCustomBackgroundColor(bottomMenuStyle.bottom_menu_grid_view_icon_color_object?.app_data)
                val tileBackgroundColor =
                    AMSCustomColorUtils.getCustomBackgroundColor(bottomMenuStyle.bottom_menu_grid_view_tile_background_color_object?.app_data)
                val tileBorderColor =
                    AMSCustomColorUtils.getCustomBackgroundColor(bottomMenuStyle.bottom_menu_grid_view_tile_border_color_object?.app_data)
                val backgroundViewColor =
                    AMSCustomColorUtils.getCustomBackgroundColor(bottomMenuStyle.bottom_menu_grid_view_bg_color_object?.app_data)
                // The grid page background is #EEEEEE with alpha "1" unless the settings give a
                // color object.
                var backgroundCGridColor: AMSColorModel? = AMSCustomColorUtils.getCustomColorString("#EEEEEE", "1")
                if (bottomMenuStyle.bottom_menu_grid_page_bg_color_object != null) {
                    backgroundCGridColor =
                        AMSCustomColorUtils.getCustomBackgroundColor(bottomMenuStyle.bottom_menu_grid_page_bg_color_object.app_data)
                }

                val isMoreShowIcon = bottomMenuStyle.bottom_menu_grid_view_show_icon == 1
                val isMoreShowText = bottomMenuStyle.bottom_menu_grid_view_show_text == 1
                val gridColumn = bottomMenuStyle.bottom_menu_grid_view_column ?: 2
                // Any shape value other than these three strings keeps Circle.
                var tileShape = AMSBottomBarValue.TileShape.Circle
                when (bottomMenuStyle.bottom_menu_grid_view_tile_shape) {
                    "circle" -> tileShape = AMSBottomBarValue.TileShape.Circle
                    "square" -> tileShape = AMSBottomBarValue.TileShape.RoundCornerSquare
                    "reactangular" -> tileShape = AMSBottomBarValue.TileShape.Square
                }

                val moreBottomMenu = AMSBottomMenuList()
                if (bottomMenuStyle.bottom_menu_icon_for_menu != null)
                    moreBottomMenu.setImageUrl(bottomMenuStyle.bottom_menu_icon_for_menu)
                if (bottomMenuStyle.bottom_menu_text_for_menu != null)
                    moreBottomMenu.setTextValue(bottomMenuStyle.bottom_menu_text_for_menu)
                moreBottomMenu.setFlatIcon(isFlatIcon)

                try {
                    AMSUtils.showLogs("Botttom more ---- $backgroundViewColor")

                    // A null background, grid or tile color makes !! throw here. The catch below
                    // then skips the bar setup, createBottomBar included, but loadFragment still
                    // runs.
                    val moreMenuConfig = AMSBottomBarValue.MoreBuilder.moreBackgroundColor(backgroundViewColor!!)
                        .moreViewBackgroundColor(backgroundCGridColor!!)
                        .moreTextColor(tileTextColor?.colorList?.firstOrNull() ?: AMSColorItem())
                        .moreIconColor(tileIconColor?.colorList?.firstOrNull() ?: AMSColorItem())
                        .moreTileBackgroundColor(tileBackgroundColor!!)
                        .moreTileBorderColor(tileBorderColor?.colorList?.firstOrNull() ?: AMSColorItem())
                        .isShowGridInMore(isShowGrid)
                        .isMoreShowIcon(isMoreShowIcon)
                        .isMoreShowText(isMoreShowText)
                        .gridColumn(gridColumn)
                        .tileShape(tileShape)
                        .moreBottomMenu(moreBottomMenu)
                        .build()

                    val bottomColor = AMSCustomColorUtils.getBottomBarBackgroundColor()

                    // The listener and both configs are set before createBottomBar, which runs
                    // last.
                    bottomBar.setBottomBarEvent(this)
                    bottomBar.setBottomMenuConfig(config)
                    bottomBar.setMoreBottomMenuConfig(moreMenuConfig)
                    bottomBar.setBottomBackgroundColor(bottomColor)
                    bottomBar.createBottomBar()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Opens the default item's page, or position 0 when there is no default.
            loadFragment(defaultSelection ?: 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The position shown here, however the page was shown, is the one onBottomBarClick compares a
     * tap with and onRequestPermissionsResult routes location results to.
     */
    private fun loadFragment(position: Int) {
        SentryLogcatAdapter.e("ViewPager position ", position.toString())
        viewFragment.showViewFragment(position)
        mBottomBarPosition = position
        currentFragment = viewFragment.getCurrentFragment(position)
    }

    /**
     * Moves the bar highlight and the page to the given position, then clears any sub-pages
     * stacked on it, so the page opens at its root. Errors are only logged.
     */
    fun loadFromMenu(position: Int) {
        try {
            bottomBar.updateButtonUI(position)
            loadFragment(position)
            viewFragment.removeAllSubViewFragment(position)
        } catch (e: Exception) {
            CommonUtils.showException(e)
        }
    }


    // Returns the last bottom menu position matching the item's type and selected id, or -1
    fun checkBottomBarMenu(menuItem: BottomMenuItem): Int {
        var identifyPosition = -1
        for (k in 0 until bottomMenuItemsMain.size) {
            val individualItem = bottomMenuItemsMain[k]
            // Only items of the same type can match. Types other than settings and the four CMS
            // types never match, and the result for them is -1.
            if (individualItem.item_type == menuItem.item_type) {
                val itemId = menuItem.individual_selected_item_id
                val bottomId = individualItem.invidual_selected_item_id
                when (menuItem.item_type) {
                    "settings" -> {
                        identifyPosition = k
                    }

                    "cms_category", "cms_tag", "cms_page", "cms_post" -> {
                        // Two CMS items match when both have no selected id, or when both ids are
                        // non-empty and equal. An item with an id never matches one without.
                        if (itemId.isNullOrEmpty() && bottomId.isNullOrEmpty()) {
                            identifyPosition = k
                        } else if (!itemId.isNullOrEmpty() && !bottomId.isNullOrEmpty() && itemId == bottomId) {
                            identifyPosition = k
                        }
                    }

                    else -> {

                    }
                }
            }
        }
        // With more than five items, those past the fourth sit on the more page and have no tab.
        return if (bottomMenuItemsMain.size > 5 && identifyPosition > 3) -1 else identifyPosition
    }

    /**
     * Builds the fragment for one menu item and puts the title and the from-bottom flag in its
     * arguments. It returns null only for main_menu when isMenuEnabled is false, and for chat when
     * add-ons exist but no support module is active. An unknown type gets a plain Fragment
     * carrying the same arguments.
     */
    fun loadScreen(isFromBottomBar: Boolean, menuItem: BottomMenuItem): Fragment? {
        var fragment: Fragment = Fragment()
        val bundle = Bundle()

        bundle.putBoolean(API.FROM_BOTTOM, isFromBottomBar)
        bundle.putString(API.POST_TITLE, menuItem.item_name)

        // Bottom bar items take their id from invidual_selected_item_id, and all other callers
        // take it from individual_selected_item_id. The two field names differ.
        val individualSelectedItemId = when (isFromBottomBar) {
            true -> menuItem.invidual_selected_item_id
            else -> menuItem.individual_selected_item_id
        }

        when (menuItem.item_type) {
            "main_menu" -> {
                try {
                    // If isMenuEnabled throws, the exception is logged and the plain Fragment is
                    // returned instead of null.
                    if (isMenuEnabled()) {
                        fragment = MenuFragment()
                    } else {
                        return null
                    }
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }

            }

            "cms_category" -> {
                // Without an id, the category list is shown. With an id, a post list filtered to
                // that one category is shown, with fromPost set.
                when (individualSelectedItemId.isNullOrEmpty()) {
                    true -> {
                        fragment = PostCategoryFragment()
                    }

                    else -> {
                        val ids: ArrayList<String?> = arrayListOf(individualSelectedItemId)
                        bundle.putStringArrayList(API.CATEGORY_ID, ids)
                        fragment = PostBlogListFragment()
                        bundle.putBoolean("fromPost", true)
                    }
                }

            }

            "cms_post" -> {
                // Without an id, the list of all posts is shown. With an id, the detail page of
                // that post is shown.
                when (individualSelectedItemId.isNullOrEmpty()) {
                    true -> {
                        fragment = PostBlogListFragment()
                        bundle.putBoolean(API.ALL_POSTS, true)
                    }
                    else -> {
                        fragment = PageDetailFragment()
                        bundle.putString(API.POST_ID, individualSelectedItemId)
                        bundle.putBoolean(API.FROM_POST, true)
                    }
                }
            }

            "cms_page" -> {
                // Without an id, the page list is shown. With an id, the detail view of that page
                // is shown.
                when (individualSelectedItemId.isNullOrEmpty()) {
                    true -> {
                        fragment = PageListFragment()
                    }

                    else -> {
                        fragment = PageDetailFragment()
                        bundle.putString(API.PAGE_ID, individualSelectedItemId)
                    }
                }
            }

            "cms_tag" -> {
                // Without an id, the tag list is shown with ALL_POSTS set. With an id, a post list
                // filtered to that one tag is shown.
                when (individualSelectedItemId.isNullOrEmpty()) {
                    true -> {
                        fragment = PostTagsFragment()
                        bundle.putBoolean(API.ALL_POSTS, true)
                    }

                    else -> {
                        val ids: ArrayList<String?> = arrayListOf(individualSelectedItemId)
                        bundle.putStringArrayList(API.TAG_ID, ids)
                        fragment = PostBlogListFragment()
                        bundle.putBoolean("fromPost", true)

                    }
                }
            }

            "web_view" -> {
                fragment = CustomWebFragment()

                bundle.putString("url", menuItem.web_view_url)

            }

            "settings" -> {
                fragment = SettingsFragment()
            }

            "chat" -> {
                try {
                    var enableChat = false
                    // Chat turns on when the support modules have status 1 and at least one module
                    // has module_status 1. Without subscription add-ons, this block is skipped and
                    // the plain Fragment is returned.
                    if (data?.billing?.subscription_add_ons != null) {
                        val supportModules = data?.billing?.subscription_add_ons?.customer_support_modules
                        val moduleList = supportModules?.data
                        if (supportModules?.status == 1 && moduleList != null && moduleList.size > 0) {
                            for (i in moduleList.indices) {
                                if (moduleList[i].module_status == 1)
                                    enableChat = true
                            }
                        }

                        if (enableChat) {
                            fragment = CustomChatFragment()
                        } else {
                            return null
                        }
                    }
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }
            }
        }

        // Every branch that does not return null ends here, so each returned fragment carries the
        // bundle.
        fragment.arguments = bundle

        return fragment

    }

    /**
     * v.id is the tab's adapter position. Tapping a new tab shows that page and refreshes it if it
     * is a chat page. Tapping the current tab clears the pages stacked on it and refreshes it if
     * it is a web page.
     */
    override fun onBottomBarClick(v: View) {
        try {
            if (mBottomBarPosition != v.id) {
                loadFragment(v.id)
                currentFragment = viewFragment.getCurrentFragment(v.id)
                if (currentFragment is CustomChatFragment) {
                    (currentFragment as CustomChatFragment).onRefreshClick()
                }
            } else {
                loadFragment(v.id)
                viewFragment.removeAllSubViewFragment(v.id)
                currentFragment = viewFragment.getCurrentFragment(v.id)
                if (currentFragment is CustomWebFragment) {
                    (currentFragment as CustomWebFragment).onRefreshClicked()
                }
            }
            mBottomBarPosition = v.id
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    /**
     * Only logs. It always returns false.
     */
    override fun onBottomBarDoubleClick(v: View): Boolean {
        try {
            AMSUtils.showLogs("On Double Click")
        } catch (e: Exception) {
            CommonUtils.showException(e)
        }
        return false
    }

    /**
     * position indexes moreFragment, which holds the same fragment object on every tap. A position
     * past the end is ignored, and a valid one is pushed over the current page with back-stack
     * entry.
     */
    override fun onMoreFragmentClick(item: AMSBottomMenuList, position: Int) {
        super.onMoreFragmentClick(item, position)

        if (moreFragment.size > position) {
            addFragment(moreFragment[position])
        }
    }

    override fun onErrorReceived(msg: String) {
        SentryLogcatAdapter.e("Bottom", msg)
    }

    fun showCustomView() {
    }

    /**
     * The same as the two-argument overload with addToBackStack set to true.
     */
    fun addFragment(fragment: Fragment) {
        try {
            viewFragment.addSubFragment(fragment, 1, true)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    fun addFragment(fragment: Fragment, addToBackStack: Boolean) {
        try {
            viewFragment.addSubFragment(fragment, 1, addToBackStack)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    fun removeSubFragment(fragment: Fragment) {
        try {
            viewFragment.removeSubFragment(fragment)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    fun hideBottomBar() {
        bottomBar.setBottomBarVisibility(View.GONE)
    }

    /**
     * A bar with one entry or none stays hidden. Only a bar with two or more entries is shown.
     */
    fun showBottomBar() {
        if (bottomMenuItems.size > 1)
            bottomBar.setBottomBarVisibility(View.VISIBLE)
        else
            bottomBar.setBottomBarVisibility(View.GONE)
    }

    /**
     * An empty value or "0" leaves the locale unchanged. Otherwise the locale and layout direction
     * are set both as the process default and on this activity's resources.
     */
    private fun setLanguage(lang: String) {
        if (lang.isNotEmpty() && lang != "0") {
            val myLocale = Locale(lang)
            val currentDisplayMatrix = resources.displayMetrics
            Locale.setDefault(myLocale)
            val currentConfig = resources.configuration
            currentConfig.setLayoutDirection(myLocale)
            currentConfig.setLocale(myLocale)
            resources.updateConfiguration(currentConfig, currentDisplayMatrix)
        }
    }

    /**
     * BACK removes the given fragment. MENU opens a new MenuFragment with no back-stack entry. Any
     * other button type does nothing.
     */
    fun leftButtonHandle(type: AMSTitleBar.LeftButtonType, fragment: Fragment) {
        try {
            when {
                type == AMSTitleBar.LeftButtonType.BACK -> {
                    removeSubFragment(fragment)
                }

                type == AMSTitleBar.LeftButtonType.MENU -> {
                    menuHandler()
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    private fun menuHandler() {
        val menuFragment = MenuFragment()
        addFragment(menuFragment, false)
    }

    /**
     * When the permission is missing, it is requested only on Android 13 and later, using request
     * code 111, which onRequestPermissionsResult checks. On older versions nothing is requested
     * and the flag is left as it was. When the permission is already granted, the flag is set to
     * true.
     */
    private fun getNotificationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                    111
                )
        } else {
            API.setPushNotificationActivated(true)
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        AMSUtils.showLogs("on Request Permission Activity")

        when (requestCode) {
            111 -> {
                AMSUtils.showLogs("on Request Permission Activity")
                // The flag is true only if the first result is a grant. An empty result array, as
                // when the request is cancelled, sets it to false.
                API.setPushNotificationActivated(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            }

            // Location results reach the web page on top of the page shown: the one that asked.
            AMSWebView.LOCATION_REQUEST_CODE -> {
                AMSUtils.showLogs("on Request Permission Geolocation Activity")
                try {
                    currentFragment = viewFragment.getCurrentFragment(mBottomBarPosition)
                    if (currentFragment is CustomWebFragment) {
                        (currentFragment as CustomWebFragment).locationCallback(
                            requestCode,
                            permissions,
                            grantResults
                        )
                    }
                } catch (e: Exception) {
                    CommonUtils.showException(e)
                }
            }
        }
    }


    /**
     * Returns true when the settings have a side menu and either a non-empty menu_type or customer
     * information set to 1. If data or its side menu is null, it returns false.
     */
    fun isMenuEnabled(): Boolean {
        val appearance = data?.appearance
        if (appearance?.side_menu != null) {
            val isMenuAdded =
                appearance.side_menu.menu_type.isNullOrEmpty() == false
            val isEnableCustomerInformation =
                appearance.customer_information?.enable_customer_information_bool == 1
            if (isMenuAdded || isEnableCustomerInformation) {
                return true
            }
        }
        return false
    }

    /**
     * A null color gives false, "black" gives true, an empty string gives false and any other
     * value gives true. If the check throws, it counts as a flat icon.
     */
    private fun checkFlatIcon(bottomMenu: BottomMenuItem): Boolean {
        return try {
            if (bottomMenu.item_icon_flaticon_color == null) {
                false
            } else if (bottomMenu.item_icon_flaticon_color.equals("black")) {
                true
            } else {
                !bottomMenu.item_icon_flaticon_color.equals("")
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
            true
        }
    }


    /**
     * Uses the first active module that has show_chat_on_all_screen set to 1 and whose type is the
     * Intercom chat, then stops looking. The launcher is created only if both its app id and its
     * API key are present.
     */
    private fun initIntercomLauncher() {
        try {
            var application_id: String? = null
            var apiKey: String? = null
            var flag = false
            if (data?.billing?.subscription_add_ons != null) {
                val supportModules = data?.billing?.subscription_add_ons?.customer_support_modules
                val moduleList = supportModules?.data
                if (supportModules?.status == 1 && moduleList != null && moduleList.size > 0) {
                    for (i in moduleList.indices) {
                        if (moduleList[i].module_status == 1) {
                            if (moduleList[i].module_data?.show_chat_on_all_screen == 1) {
                                val type = moduleList[i].module
                                if (!type.isNullOrEmpty()) {
                                    if (type == API.INTERCOM_CHAT) {
                                        flag = true
                                        apiKey = moduleList[i].module_data?.android_api_key
                                        application_id = moduleList[i].module_data?.android_app_id
                                        break
                                    }
                                }
                            }
                        }
                    }
                }

                if (flag) {
                    val chatViewImpl: AMSChatView = AMSChatViewImpl(this)
                    if (application_id != null && apiKey != null) {
                        chatViewImpl.setChatConfig(
                            AMSChatValue.Builder
                                .setChatType(AMSChatUtils.ChatType.INTERCOM_CHAT)
                                .setChatAppId(application_id)
                                .setChatApiKey(apiKey)
                                .build()
                        )

                        // The larger value is used when bottomMenuItems has more than one entry,
                        // the same rule showBottomBar uses to keep the bar visible.
                        var chatPosition = if (bottomMenuItems.size > 1) {
                            200F
                        } else {
                            20F
                        }
                        chatViewImpl.initLauncher(this,this, chatPosition)
                    }
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }
}
