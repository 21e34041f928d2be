package app.eltavia.android.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import androidx.activity.OnBackPressedCallback
import app.eltavia.android.ads.AdClassView
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSCustomColorUtils
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.databinding.FragmentCustomWebBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.obvomex.baselibrary.model.AMSWebViewModel
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.utils.AMSViewUtils
import com.obvomex.baselibrary.utils.CommonUtils
import com.obvomex.baselibrary.webview.AMSWebView
import com.obvomex.baselibrary.webview.AMSWebViewListener

class CustomWebFragment: BaseFragment<SplashViewModel, FragmentCustomWebBinding, SplashRepository>(),
    AMSWebViewListener {
    /**
     * Assigned in onViewCreated; the back callback, onStart, onStop, onHiddenChanged and
     * onActivityResult all read it, so they depend on that assignment having happened.
     */
    private lateinit var webViewCus: AMSWebView
    /**
     * Settings snapshot taken in onViewCreated; the ad block there reads a fresh local copy
     * instead of this field.
     */
    private var data: SettingsResponse? = null
     /**
      * Decides where back goes once web history is used up: BACK removes this sub fragment, while
      * MENU or NONE finishes the whole activity. It stays BACK unless the arguments mark the
      * screen as opened from the bottom bar.
      */
     var leftButtonType: AMSTitleBar.LeftButtonType = AMSTitleBar.LeftButtonType.BACK

    override fun changeWebContentHeight(height: Int) {
    }

    override fun noInternetTriggered() {

    }

    override fun onChangeUrlTriggered(url: String) {

    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = FragmentCustomWebBinding.inflate(inflater, container, false)

    /**
     * Repository built over the ApiInterface client supplied by the base fragment's
     * remoteDataSource.
     */
    override fun getFragmentRepository() = SplashRepository(remoteDataSource.buildApi(
        ApiInterface::class.java))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner limits the callback to when the fragment is at
        // least started, and removes it on destroy. The dispatcher calls the most recently added
        // enabled callback first.
        this.activity?.onBackPressedDispatcher?.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Hidden under another tab or screen the page stays started: back goes on to
                    // what is shown.
                    if (isHidden) {
                        // Disabling the callback before re-dispatching makes the dispatcher skip
                        // it and reach the next handler; re-enabling it afterwards keeps it active
                        // for later presses.
                        isEnabled = false
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        isEnabled = true
                        return
                    }
                    try {
                        try {
                            // Web history is used only while online; offline, back leaves the
                            // screen even when the page could go back.
                            if (webViewCus.canGoBack() && AMSUtils.checkForInternet(requireContext())) {
                                webViewCus.goBack()
                            } else {
                                try {
                                    // For example, a page opened from a redirect keeps BACK and is
                                    // removed from HomeActivity, while a bottom-bar tab set to
                                    // MENU closes the activity.
                                    if (leftButtonType == AMSTitleBar.LeftButtonType.BACK) {
                                        (requireActivity() as HomeActivity).removeSubFragment(this@CustomWebFragment)
                                    } else {
                                        requireActivity().finish()
                                    }
                                } catch (exe : Exception){
                                    AMSUtils.showException(exe)
                                }

                            }
                        } catch (e: Exception) {
                            AMSUtils.showException(e)
                        }
                    } catch (exe: Exception) {
                        AMSUtils.showException(exe)
                    }
                }
            }
        )


    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = this.arguments
        try {
            AMSUtils.showLogs("WebviewMain", "ActivityCreated")
            // The listener must be set before loading so that callbacks from the first page reach
            // this fragment.
            webViewCus = binding.customWebview
            webViewCus.onSetWebViewListener(this)
            webViewCus.leftButton = AMSTitleBar.LeftButtonType.BACK
            data = APIData.getInstance().getSettingsData(requireContext())
            val config = AMSWebViewModel()
            // With no cached settings the config keeps AMSWebViewModel's defaults but is still
            // assigned to the web view below.
            if (data != null) {
                try {
                    // Each string setting falls back to "0", or to "" for the element selectors,
                    // only if reading it throws.
                    config.homeHeader = data?.web_view_settings?.show_app_header_bool
                } catch (e: Exception) {
                    config.homeHeader = "0"
                }
                try {
                    config.showWebsiteHeader =
                        data?.web_view_settings?.show_web_view_header_bool
                } catch (e: Exception) {
                    config.showWebsiteHeader = "0"
                }
                try {
                    config.showWebsiteFooter =
                        data?.web_view_settings?.show_web_view_footer_bool
                } catch (e: Exception) {
                    config.showWebsiteFooter = "0"
                }
                try {
                    config.showWebsiteSideBar =
                        data?.web_view_settings?.show_web_view_sidebar_bool
                } catch (e: Exception) {
                    config.showWebsiteSideBar = "0"
                }
                try {
                    config.elementByClass =
                        data?.web_view_settings?.hide_html_element_by_class
                } catch (e: Exception) {
                    config.elementByClass = ""
                }
                try {
                    config.elementById = data?.web_view_settings?.hide_html_element_by_id
                } catch (e: Exception) {
                    config.elementById = ""
                }
                config.showDomain = data?.web_view_settings?.show_domain
                config.showBackandForth = data?.web_view_settings?.show_back_and_forth_arrows
                config.showOption = data?.web_view_settings?.show_options_shortcut
                config.enablePinchToZoom =
                    data?.web_view_settings?.enable_pinch_to_zoom_bool
                config.rememberCookies =
                    data?.web_view_settings?.remember_cookies_bool
                // These integer flags are true only for exactly 1; null or any other value gives
                // false.
                config.showProgress = (data?.web_view_settings?.show_loader == 1)
                config.showWebSiteTitle =
                    (data?.web_view_settings?.show_website_title == 1)
                config.showCustomTitle =
                    (data?.web_view_settings?.show_custom_title == 1)
                config.customTitle =
                    data?.web_view_settings?.custom_title ?: ""
                // The duration arrives as text; a missing value becomes "2", and a non-numeric one
                // is logged and leaves progressBarDuration at the config default.
                val time = data?.web_view_settings?.native_loader_duration ?: "2"
                try {
                    config.progressBarDuration = time.toInt()
                } catch (e: java.lang.Exception) {
                    AMSUtils.showException(e)
                }
                // Only the exact string "center" centres the title; "right", "left" or anything
                // else aligns to START.
                val alignment =
                    data?.web_view_settings?.title_alignment ?: "left"
                if (alignment == "center") {
                    config.titleAlignment = AMSViewUtils.TitleTextAlign.CENTER
                } else {
                    config.titleAlignment = AMSViewUtils.TitleTextAlign.START
                }
                // swipeRefresh is overwritten only when the setting exists, so a missing key keeps
                // the config default.
                if (data?.web_view_settings?.pull_to_refresh != null) {
                    config.swipeRefresh = (data?.web_view_settings?.pull_to_refresh == 1)
                }
                if (data?.androidPermissions != null) {
                    config.cameraEnable =
                        data?.androidPermissions?.isEnableCameraPermission!! == 1
                    config.contactEnable =
                        data?.androidPermissions?.isEnableContactsPermission!! == 1
                }
                // Each colour is converted and set only when its app_data is present; otherwise
                // the web view keeps its own colour.
                if (data?.web_view_settings?.background_color?.app_data != null) {
                    config.backgroundColor =
                        AMSCustomColorUtils.getCustomBackgroundColor(data?.web_view_settings?.background_color?.app_data!!)
                }
                if (data?.web_view_settings?.border_color?.app_data != null) {
                    config.borderColor =
                        AMSCustomColorUtils.getCustomTextColor(data?.web_view_settings?.border_color?.app_data!!)
                }
                if (data?.web_view_settings?.icon_color?.app_data != null) {
                    config.iconColor =
                        AMSCustomColorUtils.getCustomTextColor(data?.web_view_settings?.icon_color?.app_data!!)
                }
                if (data?.web_view_settings?.text_color?.app_data != null) {
                    config.textColor =
                        AMSCustomColorUtils.getCustomTextColor(data?.web_view_settings?.text_color?.app_data!!)
                }
                // newChange is set only when settings were applied.
                config.newChange = true
            }
            webViewCus.config = config
            var url: String? = null
            if (bundle != null) {
                url = bundle.getString("url")
            }
            try {
                // getBoolean returns false when the key is absent. A bottom-bar tab shows MENU
                // when HomeActivity has a menu, otherwise NONE, and leftButtonType follows so back
                // finishes the activity.
                if (bundle!!.getBoolean(API.FROM_BOTTOM)) {
                    if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                        leftButtonType = AMSTitleBar.LeftButtonType.MENU
                        webViewCus.leftButton = AMSTitleBar.LeftButtonType.MENU
                    } else {
                        leftButtonType = AMSTitleBar.LeftButtonType.NONE
                        webViewCus.leftButton = AMSTitleBar.LeftButtonType.NONE
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
            if (!URLUtil.isNetworkUrl(url)) {
                url = "http://$url"
            }
            webViewCus.loadWebUrl(url!!)
        } catch (exe: Exception) {
            AMSUtils.showException(exe)
        }

        // A missing settings object or toggle compares unequal to 0 and enters the block; a null
        // ad id or ad position then skips ad setup.
        val data = APIData.getInstance().getSettingsData(requireContext())
        if (data?.app_monetization?.android?.webViewToggle != 0) {
            // Only the first configured web view ad is used
            val adId = data?.app_monetization?.android?.web_view_ads?.getOrNull(0)?.ad_unit_id
            if (!adId.isNullOrEmpty()) {
                // The return ends onViewCreated early; nothing follows the ad setup, so only the
                // ad is skipped.
                val adPosition =
                    data?.app_monetization?.android?.web_view_ads?.getOrNull(0)?.ad_position ?: return
                // Both banner slots come from the web view's layout, and AdClassView receives them
                // together with the configured position.
                val topBanner = webViewCus.topAdView
                val bottomBanner = webViewCus.bottomAdView
                val adClassView = AdClassView()
                adClassView.AdInitalize(
                    requireContext(),
                    adId,
                    adPosition,
                    topBanner,
                    bottomBanner
                )
            }
        }
    }

    /**
     * This listener hook only logs; real back handling happens in the dispatcher callback
     * registered in onCreate.
     */
    override fun onBackPressed() {
        AMSUtils.showLogs("Back Pressed")
    }

    override fun onKeyboardShow() {
        try {
            // isAdded guards requireActivity, which throws once the fragment is detached, for a
            // keyboard event that arrives late.
            if (isAdded){
                (requireActivity() as HomeActivity).hideBottomBar()
            }

        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    override fun onKeyboarddHide() {
        try {
            // Mirrors onKeyboardShow, bringing the bottom bar back when the keyboard closes.
            if (isAdded){
                (requireActivity() as HomeActivity).showBottomBar()
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    override fun onLeftButtonClicked(leftButtonType: AMSTitleBar.LeftButtonType) {
        // Passes the button type the web view reports, together with this fragment, to the base
        // fragment's handler.
        leftButtonHandle(leftButtonType, this)
    }

    override fun onShowCustomApp() {
        (requireActivity() as HomeActivity).showCustomView()
    }

    override fun onRedirectFragment(url: String) {
        AMSUtils.showLogs("Redirect Fragment")
        // The new instance gets only "url", so FROM_BOTTOM reads false, its left button stays
        // BACK, and back removes it as a sub fragment.
        val custom_webview =
            CustomWebFragment()
        val bundle = Bundle()
            bundle.putString("url", url)

        custom_webview.arguments = bundle
        addFragment(custom_webview)
    }

    override fun onHideCustomApp() {

    }

    override fun onStartFilePickerActivity(
        intent: Intent?,
        requestCode: Int
    ) {
        // The web view builds the chooser intent; its result comes back through onActivityResult
        // below.
        startActivityForResult(intent!!, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result with the same requestCode lets the web view deliver the picked
        // file to the page.
        webViewCus.onActivityResult(requestCode, resultCode, data)
    }

    override fun onStart() {
        super.onStart()
        // Each start and stop is passed on so the web view follows the fragment's visibility.
        webViewCus.onStart()
    }

    override fun onStop() {
        super.onStop()
        webViewCus.onStop()
    }

    fun onRefreshClicked() {
        webViewCus.onRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        CommonUtils.showLogsError("OnHidden")
        // Hiding or showing a fragment through a transaction does not trigger onPause or onResume,
        // so the web view is paused and resumed here instead.
        if (hidden) {
            webViewCus.onPause()
        } else {
            webViewCus.onResume()
        }
    }

    override fun onResume() {
        super.onResume()
        AMSUtils.showLogs("Current Url ----- " + webViewCus.webViewCurrentUrl)
    }

    /**
     * The activity has to call this with its permission results, and they are passed unchanged to
     * the web view.
     */
    fun locationCallback(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        AMSUtils.showLogs("Fragment location callback")
        webViewCus.locationCallback(requestCode, permissions, grantResults)
    }

    /**
     * Tells the base fragment which ViewModel class to create.
     */
    override fun getViewModel() = SplashViewModel::class.java
}
