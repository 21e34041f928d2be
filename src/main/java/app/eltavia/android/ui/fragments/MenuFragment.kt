/*
 * Fills a side menu from the settings data held by APIData and turns the menu's callbacks into
 * navigation, intents and sharing. onViewCreated reads the settings once into data, sets the
 * title, version and close button, and builds menu rows plus the optional email, call and share
 * rows. The click handlers later read the same data and menuHash, so they rely on onViewCreated
 * having filled both. Item clicks go back through HomeActivity, which either switches to a screen
 * it reports or supplies a fragment to push.
 */
package app.eltavia.android.ui.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.app.ShareCompat

import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.databinding.FragmentMenuBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.response.settingsResponse.BottomMenuItem
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.AuthActivity
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel

import com.obvomex.baselibrary.model.AMSSideMenuItem
import com.obvomex.baselibrary.sidemenu.AMSSideMenu
import com.obvomex.baselibrary.sidemenu.AMSSideMenuListener

import io.sentry.android.core.SentryLogcatAdapter

class MenuFragment : BaseFragment<SplashViewModel, FragmentMenuBinding, SplashRepository>(),
    AMSSideMenuListener {

    /**
     * Settings snapshot read in onViewCreated; stays null if that read throws, and every handler
     * then finds no values and does nothing.
     */
    private var data: SettingsResponse? = null
    private var sideMenu: AMSSideMenu? = null
    // Side menu items keyed by their position, used to resolve item clicks
    private val menuHash = HashMap<Int, BottomMenuItem>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // Any exception from here to the end of setup is caught by the outer catch, so one
            // failure skips every later step, including building the menu.
            data = APIData.getInstance().getSettingsData(requireContext())
            sideMenu = binding.sidemenuView
            sideMenu!!.setAMSSideMenuListener(this)
            // The version label is built from versionName, so "1.4" shows as "Version 1.4".
            val pInfo = requireActivity().packageManager.getPackageInfo(
                requireActivity().packageName,
                PackageManager.GET_ACTIVITIES
            )
            sideMenu!!.setVersion("Version " + pInfo.versionName)
            val bundle = arguments
            // The all-apps entry is turned on or off purely from API.IS_DEMO.
            sideMenu!!.enableAllApps(API.IS_DEMO)
            bundle?.let {
                try {
                    // The close button is turned off only when FROM_BOTTOM is present and true; a
                    // missing or false flag leaves the menu's default.
                    if (bundle.containsKey(API.FROM_BOTTOM)) {
                        if (bundle.getBoolean(API.FROM_BOTTOM)) {
                            sideMenu!!.enableClose(false)
                        }
                    }
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }
            }
            // A null or empty general1 title falls back to the app_name string resource.
            if(!data?.general1?.title.isNullOrEmpty()){
                sideMenu?.setTitleName(data?.general1?.title!!)
            }else{
                sideMenu?.setTitleName(resources.getString(R.string.app_name))
            }
            val items = ArrayList<AMSSideMenuItem>()
            // Every custom item goes into the map, whatever its status, so a later item with the
            // same position replaces an earlier one.
            data?.appearance?.side_menu?.custom_cms_items?.let { customCMSItems ->
                for (i in customCMSItems.indices) {
                    customCMSItems[i].let {
                        menuHash[it.item_position] = it
                    }
                }
            }
            // Rows are built only when menu_type is present and non-empty; otherwise
            // createMenuItems is never called.
            data?.appearance?.side_menu?.menu_type?.let {
                if(it.isNotEmpty()) {
                    data?.appearance?.side_menu?.custom_cms_items?.let { customCMSItems ->
                        for (i in customCMSItems.indices) {
                            customCMSItems[i].let {
                                // Only items whose status is 1 become visible rows, though all of
                                // them stay in menuHash.
                                if (it.status == 1) {
                                    val item = AMSSideMenuItem()
                                    item.setItemImageUrl(getUrl(it))
                                    item.setItemName(it.item_name)
                                    // The position is stored as text and parsed back with toInt in
                                    // onItemClicked to find the source item in menuHash.
                                    item.setItemPosition(it.item_position.toString())
                                    item.setItemStatus(it.status)
                                    item.setItemType(it.item_type)
                                    item.setItemUrl(it.web_view_url)
                                    item.setIndividual_id(it.individual_selected_item_id)
                                    // i indexes the full custom list, skipped items included, so
                                    // only the entry at source index 1 is left without the "0"
                                    // tree value.
                                    if (i != 1)
                                        item.setTree("0")
                                    // The flat icon flag is set only for the exact color text
                                    // "black"; any other or missing color leaves it unset.
                                    if (!it.item_icon_flaticon_color.isNullOrEmpty()) {
                                        if (it.item_icon_flaticon_color == "black") {
                                            item.setFlatIcon(true)
                                        }
                                    }
                                    items.add(item)
                                }
                            }
                        }
                        // Called once after the loop, even with an empty list when no item has
                        // status 1.
                        sideMenu!!.createMenuItems(items)
                    }
                }
            }
            // The email, call and share rows are considered only when the customer information
            // flag equals 1.
            if(data?.appearance?.customer_information?.enable_customer_information_bool==1){
                val baseUrl = AMSUtils.getAMSFlatIconUrl()
                var emailUrl = ""
                // A missing icon leaves its URL empty, as an empty icon name does.
                data?.appearance?.customer_information?.business_email_icon?.let {
                    if(it.isNotEmpty())
                        emailUrl = baseUrl + it
                }
                var callUrl = ""
                data?.appearance?.customer_information?.business_phone_icon?.let {
                    if(it.isNotEmpty())
                         callUrl = baseUrl + it
                }
                var shareUrl = ""
                data?.appearance?.customer_information?.share_app_icon?.let {
                    if(it.isNotEmpty())
                        shareUrl = baseUrl + it
                }
                // A row appears only when its flag is 1 and both title and value are non-empty;
                // the icon URL may still be empty, and the last argument is true only for the
                // color "black".
                if(data?.appearance?.customer_information?.enable_business_email_bool==1){
                    val title = data?.appearance?.customer_information?.business_email_title
                    val value = data?.appearance?.customer_information?.business_email_value
                    val emailIconColor = data?.appearance?.customer_information?.business_email_iconcolor
                    if (!title.isNullOrEmpty() && !value.isNullOrEmpty())
                        sideMenu!!.enableEmail(title,emailUrl,emailIconColor=="black")
                }
                if(data?.appearance?.customer_information?.enable_business_phone_bool==1){
                    val title = data?.appearance?.customer_information?.business_phone_title
                    val value = data?.appearance?.customer_information?.business_phone_value
                    val phoneIconColor = data?.appearance?.customer_information?.business_phone_iconcolor
                    if (!title.isNullOrEmpty() && !value.isNullOrEmpty()) {
                        sideMenu!!.enableCall(title,callUrl,phoneIconColor=="black")
                        SentryLogcatAdapter.e("CallUrl",callUrl)
                    }
                }
                if(data?.appearance?.customer_information?.enable_share_app_bool==1){
                    val title = data?.appearance?.customer_information?.share_app_title
                    val value = data?.appearance?.customer_information?.share_app_value
                    val shareIconColor = data?.appearance?.customer_information?.share_app_iconcolor
                    if (!title.isNullOrEmpty() && !value.isNullOrEmpty())
                        sideMenu!!.enableShare(title,shareUrl,shareIconColor=="black")
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    /**
     * Picks a base URL by icon weight and appends the icon name. For example, type "bold" with
     * icon "a.png" gives the bold base plus "a.png". The match is case-sensitive, and any other or
     * null type returns an empty string.
     */
    private fun getUrl(bottomMenuItem: BottomMenuItem): String {
        when {
            bottomMenuItem.item_icon_type == "bold" -> {
                return AMSUtils.getAWSBoldUrl() + bottomMenuItem.item_icon
            }
            bottomMenuItem.item_icon_type == "regular" -> {
                return AMSUtils.getAWSRegularUrl() + bottomMenuItem.item_icon
            }
            bottomMenuItem.item_icon_type == "light" -> {
                return AMSUtils.getAWSLightUrl() + bottomMenuItem.item_icon
            }
            else -> return ""
        }
    }

    /**
     * Assumes the host is HomeActivity; a failed cast is caught and reported.
     */
    override fun onCloseButtonClicked() {
        try {
            (requireActivity() as HomeActivity).removeSubFragment(this)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    override fun onEmailClicked() {
        try {
            val value = data?.appearance?.customer_information?.business_email_value
            if(!value.isNullOrEmpty()) {
                // ACTION_SENDTO with a mailto URI targets only mail apps; if none exists,
                // startActivity throws and the catch reports it.
                val intent = Intent(Intent.ACTION_SENDTO)
                intent.data = Uri.parse("mailto:$value")
                requireActivity().startActivity(intent)
            }
        }
        catch (e:Exception){
            AMSUtils.showException(e)
        }
    }

    /**
     * Pushes the settings screen through BaseFragment's addFragment, with no error handling here.
     */
    override fun onSettingButtonClicked() {
        SentryLogcatAdapter.e("APpSam", "On Settings Clicked")
        addFragment(SettingsFragment())
    }

    /**
     * The shared text is share_app_value as stored; nothing is sent when it is null or empty.
     */
    override fun onShareClicked() {
        val shareURL = data?.appearance?.customer_information?.share_app_value
        if (!shareURL.isNullOrEmpty()) {
            ShareCompat.IntentBuilder(requireContext())
                .setType("text/plain")
                .setChooserTitle("Share URL")
                .setText(shareURL)
                .startChooser()
        }
    }

    override fun onAppMenuClicked() {
        SentryLogcatAdapter.e("APpSam", "On Menu Clicked")
        // Opens AuthActivity with FromStartUp set to false.
        val intent = Intent(requireActivity(), AuthActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("FromStartUp", false)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed; a failed launch is only printed.
     */
    override fun onCallClicked() {
        val phoneNumber = data?.appearance?.customer_information?.business_phone_value
        if (!phoneNumber.isNullOrEmpty()) {
            val uri: Uri = Uri.parse("tel:$phoneNumber")
            val dialIntent = Intent(Intent.ACTION_DIAL, uri)
            try {
                startActivity(dialIntent)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    override fun onItemClicked(item: AMSSideMenuItem) {
        // Reverses the text conversion made when the row was built; this step runs before the try.
        val pos = (item.itemPosition!!).toInt()
        try {
            // A position missing from menuHash throws here, which the catch below reports.
            val menuItem = menuHash[pos]!!
            val screen = (requireActivity() as HomeActivity).checkBottomBarMenu(menuItem)
            // A result of -1 makes HomeActivity build a fragment for the item, which is pushed if
            // not null; any other value is handed to loadFromMenu, but only while this fragment is
            // still added.
            if (screen == -1) {
                val fragment =
                    (requireActivity() as HomeActivity).loadScreen(false, menuItem)
                fragment?.let {
                    addFragment(fragment)
                }
            } else {
                if (isAdded) {
                    (requireActivity() as HomeActivity).loadFromMenu(screen)
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }


    /**
     * Inflates the binding without attaching it to the container, as fragments require.
     */
    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentMenuBinding.inflate(inflater, container, false)


    /**
     * Builds the repository over the API interface created by remoteDataSource.
     */
    override fun getFragmentRepository() =
        SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    /**
     * Tells BaseFragment which view model class to create for this screen.
     */
    override fun getViewModel(): Class<SplashViewModel>? {
        return SplashViewModel::class.java
    }
}
