/*
 * Shows a customer support chat inside an AMSChatView that is configured from the app's stored
 * settings. When the view is created, it sets up the title bar and checks for a connection. If
 * online, it picks the chat provider from the enabled support modules and hands the resulting
 * configuration to the chat view; if offline, it swaps the chat for a placeholder image. The chat
 * view reports errors and file picker requests back through the listener methods, and picker
 * results are forwarded back to it. Back presses, and for two providers resuming the screen,
 * remove this fragment through HomeActivity.
 */
package app.eltavia.android.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.activity.OnBackPressedCallback

import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.ViewUtils
import app.eltavia.android.databinding.FragmentCustomChatBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.response.settingsResponse.CustomerSupportModules
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel

import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener
import com.obvomex.chatlibrary.AMSChatListener
import com.obvomex.chatlibrary.AMSChatUtils
import com.obvomex.chatlibrary.AMSChatValue
import com.obvomex.chatlibrary.AMSChatView

class CustomChatFragment : BaseFragment<SplashViewModel, FragmentCustomChatBinding, SplashRepository>(),
    View.OnKeyListener,
    AMSChatListener, AMSTitleBarListener {

    /**
     * Same instance as binding.chatwebview, assigned in onViewCreated and null before that, so
     * every method that uses !! on it needs the view to exist.
     */
    var chatV: AMSChatView? = null
    override fun getFragmentBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentCustomChatBinding =
        FragmentCustomChatBinding.inflate(inflater, container, false)


    override fun getFragmentRepository(): SplashRepository {
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }

    private var customModules: CustomerSupportModules? = null
    private var settingsData: SettingsResponse? = null
    /**
     * Stays WEBVIEW when no enabled module matches, and onResume reads it again to decide whether
     * to close the screen.
     */
    private var chatType: AMSChatUtils.ChatType = AMSChatUtils.ChatType.WEBVIEW

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with this fragment as lifecycle owner, so the callback is active only while
        // the fragment is at least started and is removed when the fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Hidden under another tab the chat stays started: back goes on to what is shown.
                if (isHidden) {
                    // Disabling first keeps the re-dispatched press from landing back in this
                    // callback; re-enabling straight after lets later presses be handled here
                    // again.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                    return
                }
                try {
                    // The chat view gets the press before the fragment is removed; any failure,
                    // including the cast to HomeActivity, is logged instead of crashing.
                    chatV?.onBackPressed()
                    (requireActivity() as HomeActivity).removeSubFragment(this@CustomChatFragment)
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }
            }
        })
    }



     override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before anything else in the try so that the failure path and later callbacks
        // can find the view.
        chatV = binding.chatwebview
        try {
            AMSUtils.showLogs("ChatWebView", "OnViewCreate")
           binding.titleBarChat.setTitleBarHeading("Chat")
            binding.titleBarChat.setTitleBarListener(this)

            try {
                arguments?.let { bundle ->
                    if (bundle.containsKey(API.FROM_BOTTOM) && bundle.getBoolean(API.FROM_BOTTOM)) {
                        if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                            binding.titleBarChat.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                        } else {
                            binding.titleBarChat.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                        }
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
            // Applies to the whole activity window, not only this fragment: the window pans to
            // keep the focused chat input above the keyboard instead of resizing.
            requireActivity().window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
            )
            initChat()
        } catch (ex: Exception) {
            AMSUtils.showException(ex)
            // Any failure during setup hides the chat and shows the placeholder image instead.
            setChatVisible(false)
        }
    }

    /**
     * Toggles the chat view and the placeholder image in opposite directions so that exactly one
     * of them is visible.
     */
    private fun setChatVisible(isVisible: Boolean) {
        if (isVisible) {
            binding.chatwebview.visibility = View.VISIBLE
            binding.imgNoBlog.visibility = View.GONE
        } else {
            binding.chatwebview.visibility = View.GONE
            binding.imgNoBlog.visibility = View.VISIBLE
        }
    }

    /**
     * Returning false never consumes a key, so events continue on to their normal handling.
     */
    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }

    private fun initChat() {

        try {
            if (AMSUtils.checkForInternet(requireContext())) {
                loadData()
            } else {
                setChatVisible(false)
                // When offline, the placeholder shows the no-internet image instead of its
                // default.
                binding.imgNoBlog.setImageResource(R.drawable.img_no_internet)
            }
        } catch (ex: Exception) {
            AMSChatUtils.showException(ex)
            setChatVisible(false)
        }
    }

    private fun loadData() {
        try {
            setChatVisible(true)
            // A missing settings object throws here and ends in the catch below, which shows a
            // snackbar and hides the chat.
            settingsData = APIData.getInstance().getSettingsData(requireContext())!!

            customModules =
                settingsData!!.billing?.subscription_add_ons?.customer_support_modules

            var appId: String? = null
            var apiKey: String? = null
            var urlText: String? = null
            var licenceId: String? = null
            var account_key: String? = null

            // Only modules with module_status 1, a non-empty module name and non-null module data
            // count. Each match overwrites chatType, so the last enabled module wins, and values
            // taken from earlier modules are not cleared; for example, LIVE_CHAT followed by
            // ZENDESK_CHAT leaves chatType as ZENDESK_CHAT with licenceId still set.
            if (customModules != null && customModules!!.data != null) {
                if (customModules!!.data!!.isNotEmpty()) {
                    val dataSize = customModules!!.data!!.size
                    for (i in 0 until dataSize) {
                        if (customModules!!.data!![i].module_status == 1) {
                            if (!customModules!!.data!![i].module.isNullOrEmpty()
                                && customModules!!.data!![i].module_data != null
                            ) {

                                val moduleData = customModules!!.data!![i].module_data
                                when (customModules!!.data!![i].module) {
                                    API.CUSTOM_SCRIPT -> {
                                        chatType = AMSChatUtils.ChatType.CUSTOM_SCRIPT

                                        urlText = moduleData?.module_script.toString()
                                    }

                                    // Tawk.to and custom URL modules are both shown as a plain web
                                    // page loaded from module_url.
                                    API.TAWK_TO, API.CUSTOM_URL -> {
                                        chatType = AMSChatUtils.ChatType.WEBVIEW

                                        urlText = moduleData?.module_url.toString()
                                    }

                                    API.LIVE_CHAT -> {
                                        chatType = AMSChatUtils.ChatType.LIVE_CHAT
                                        licenceId = moduleData?.module_licence_id
                                    }

                                    API.ZENDESK_CHAT -> {
                                        chatType = AMSChatUtils.ChatType.ZENDESK_CHAT
                                        account_key = moduleData?.module_account_key

                                    }

                                    API.INTERCOM_CHAT -> {
                                        chatType = AMSChatUtils.ChatType.INTERCOM_CHAT
                                        apiKey = moduleData!!.android_api_key
                                        appId = moduleData.android_app_id
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Every field is passed even when null. urlText feeds both the URL and the script, so
            // it holds module_script for CUSTOM_SCRIPT and module_url for the web page types.
            val builderValue = AMSChatValue.Builder.setChatType(chatType)
                .setChatAppId(appId)
                .setChatApiKey(apiKey)
                .setChatLicenceId(licenceId)
                .setChatAccountKey(account_key)
                .setChatUrl(urlText)
                .setChatScript(urlText)
                .build()

            // Config and listener are set before initChat so the view starts with the chosen
            // provider and can report errors back to this fragment.
            chatV!!.setChatConfig(builderValue)
            chatV!!.setChatEventsListener(this)
            chatV!!.initChat(requireContext(), requireActivity())
        } catch (e: java.lang.Exception) {
            ViewUtils.showSnackBar(this, "Please try again later")
            setChatVisible(false)
            AMSUtils.showException(e)
        }
    }

    override fun onResume() {
        super.onResume()
        /* Intercom and Zendesk chats are removed from the module stack on resume
        unless they were opened from the bottom bar */

        if (chatType == AMSChatUtils.ChatType.INTERCOM_CHAT || chatType == AMSChatUtils.ChatType.ZENDESK_CHAT) {
            try {
                // requireArguments throws when the fragment has no arguments; that exception is
                // caught and logged, and the fragment stays.
                if (!requireArguments().getBoolean(API.FROM_BOTTOM))
                    (requireActivity() as HomeActivity).removeSubFragment(this)
            } catch (ex: Exception) {
                AMSUtils.showException(ex)
            }
        }
    }

    override fun onErrorReceived(errString: String?) {
        // The chat is hidden on every error, and a null message falls back to a generic one.
        setChatVisible(false)
        if (errString != null) {
            ViewUtils.showSnackBar(this, errString)
        } else {
            ViewUtils.showSnackBar(this, "Please contact your admin")
        }
    }

    override fun onStartFilePickerActivity(intent: Intent?, requestCode: Int) {
        // Started from the fragment so the result comes back to onActivityResult below with the
        // same requestCode.
        startActivityForResult(intent!!, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        AMSUtils.showLogs("Inside the Activity Chat ----------------")
        // Every result reaching this fragment is passed on to the chat view unfiltered.
        chatV!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        // leftButtonHandle from BaseFragment decides what the pressed button does.
        leftButtonHandle(leftButton, this)
    }

    /**
     * Restarts the chat view without setting a new configuration; unlike the private initChat, it
     * neither checks the connection nor re-reads the settings.
     */
    fun onRefreshClick() {
        chatV!!.initChat(requireContext(), requireActivity())
    }

    override fun getViewModel() = SplashViewModel::class.java
}
