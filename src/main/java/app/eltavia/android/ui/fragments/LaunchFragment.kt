/*
 * Picks the first screen after launch from settings JSON cached in shared preferences.
 * onViewCreated parses that JSON, applies its theme colours and, when the multisite add-on is on
 * and no store has been chosen yet ("multiSite" is "0"), matches connected stores to the device
 * country. One match goes on through splashFragment, which stores the client id, sets "multiSite"
 * to "1" and opens SplashFragment; several or no matches open MultiSiteFragment. Every other path
 * runs skipMultiSite, which shows ConsentFragment or opens HomeActivity after one second. Back on
 * this screen closes the whole task.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSCustomColorUtils
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.base.utils.ViewUtils
import app.eltavia.android.databinding.FragmentLaunchScreenBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.response.settingsResponse.MultisiteConnectedStores
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.google.gson.Gson

class LaunchFragment : BaseFragment<SplashViewModel, FragmentLaunchScreenBinding, SplashRepository>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner keeps this callback active only while the
        // fragment is started, and finishAffinity closes every activity in the task instead of
        // returning to one below.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    requireActivity().finishAffinity()
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            val appSettingsData = CMSSharePreferences.getStringSharedPreferences("settingsData", requireContext())
            val gson = Gson()
            // Gson returns null for a null string, and assigning that to the non-null type throws,
            // which ends in the catch below with no navigation.
            val data: SettingsResponse = gson.fromJson(appSettingsData, SettingsResponse::class.java)
            AMSCustomColorUtils.updateColorTheme(data)

            val consentData = CMSSharePreferences.getStringSharedPreferences("consentData", requireContext())

            // With no billing block nothing is replaced or started, so the launch screen stays
            // shown.
            if (data.billing != null) {
                data.billing?.let {
                    //---- multi site
                    if (it.subscription_add_ons?.multisite_support_feature?.status != null) {
                        if (it.subscription_add_ons?.multisite_support_feature?.status == 1) {
                            val multiSite = CMSSharePreferences.getStringSharedPreferences("multiSite", requireContext())
                            // "0" means no store has been picked yet; splashFragment writes "1",
                            // so later launches take skipMultiSite.
                            if (multiSite == "0") {
                                val multisiteConnectedList = data.billing!!.subscription_add_ons?.multisite_support_feature?.data?.multisite_connected_stores

                                if (multisiteConnectedList != null && multisiteConnectedList.isNotEmpty()) {
                                    // Device country "DE" against stores with country_iso "FR" and
                                    // "de" matches only the second, ignoring case, so its client
                                    // id is used.
                                    val checkClientId = checkList(multisiteConnectedList.toMutableList(), getCurrentLocale())
                                    if (checkClientId != null) {
                                        splashFragment(this, checkClientId)
                                    } else {
                                        multisiteFragment()
                                    }
                                } else {
                                    skipMultiSite(data,consentData)
                                }
                            } else {
                                skipMultiSite(data,consentData)
                            }
                        } else {
                            skipMultiSite(data,consentData)
                        }
                    } else {
                        skipMultiSite(data,consentData)
                    }
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    private  fun skipMultiSite(data: SettingsResponse, consentData: String?) {
        try {
            // ---consent feature
            if (data.billing?.subscription_add_ons?.consent_form_feature?.status == 1) {
                if (data.billing?.subscription_add_ons?.consent_form_feature?.data?.form_bool == 1) {
                    // "0" means the consent form has not been completed, so ConsentFragment
                    // replaces this screen without a back stack entry.
                    if (consentData == "0") {
                        if (isAdded) {
                            val ft = requireActivity().supportFragmentManager
                                .beginTransaction()
                            val fragment: Fragment = ConsentFragment()
                            ft.replace(R.id.container, fragment)
                            ft.commit()
                        }
                    } else {
                        // The fragment can be detached during the one-second wait, so the state is
                        // checked again inside the posted block before requireActivity is called.
                        if (activity != null && isAdded) {
                            Handler().postDelayed({
                                if (activity!=null && isAdded){
                                    ViewUtils.startNewActivity(requireActivity(), HomeActivity::class.java)
                                }
                            }, 1000)
                        }
                    }
                } else {
                    // The consent add-on is on but its form is off, so the user goes straight to
                    // HomeActivity after the same delay.
                    if (activity != null && isAdded) {
                        Handler().postDelayed({
                            if (activity!=null && isAdded){
                                ViewUtils.startNewActivity(requireActivity(), HomeActivity::class.java)
                            }
                        }, 1000)
                    }
                }
            } else {
                // The consent add-on is missing or off, so the user goes straight to HomeActivity
                // after the same delay.
                if (activity != null && isAdded) {
                    Handler().postDelayed({
                        if (activity!=null && isAdded){
                            ViewUtils.startNewActivity(requireActivity(), HomeActivity::class.java)
                        }
                    }, 1000)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //---- checking ClientId according to country
    private fun checkList(multisiteConnectedList: MutableList<MultisiteConnectedStores>, currentCountryCode: String): String? {
        // flag counts the matching stores, and only exactly one match yields a client id. With
        // stores "US", "DE" and "us" and country "US", flag reaches 2 and null is returned, which
        // sends the user to the store picker.
        var flag = 0
        var clientId = ""
        if (multisiteConnectedList.size > 1) {
            for (i in multisiteConnectedList.indices) {
                if (currentCountryCode.equals(multisiteConnectedList[i].country_iso, true)) {
                    flag++
                    clientId = multisiteConnectedList[i].client_id
                }
            }
        } else if (multisiteConnectedList.size == 1) {
            // A single connected store is used whatever its country.
            flag = 1
            clientId = multisiteConnectedList[0].client_id
        }
        return if (flag == 1) {
            clientId
        } else {
            null
        }
    }

    //------ get current locale
    private fun getCurrentLocale(): String {
        // Uses the primary locale's country, such as "DE". With no context the non-null assertion
        // throws, which the catch in onViewCreated handles.
        return context?.resources?.configuration?.locale?.country!!
    }

    //------ customer moving to MultiSiteFragment
    private fun multisiteFragment() {
        try {
            if (isAdded) {
                val ft = requireActivity().supportFragmentManager
                    .beginTransaction()
                // FROM_START tells MultiSiteFragment it was opened at launch. Adding to the back
                // stack lets back return to this screen.
                val fragment: Fragment = MultiSiteFragment()
                val args = Bundle()
                args.putBoolean(API.FROM_START, true)
                fragment.arguments = args
                ft.replace(R.id.container, fragment)
                ft.addToBackStack(null)
                ft.commit()
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    //------ customer moving to splashFragment with the store of clientId
    companion object {
        /**
         * Goes on from [fragment] with the store of [clientId], as a single matching store here or
         * a choice in MultiSiteFragment: SplashFragment fetches that store's token and settings.
         */
        fun splashFragment(fragment: Fragment, clientId: String) = with(fragment) {
            // The store only names its client id; the app's client secret is kept. Dropping the
            // stored token and settings makes SplashFragment fetch those of the store. It reads
            // stored credentials only in demo mode: the new token is asked with API's client id.
            AMSUtils.changeAppSettings(clientId, API.AMS_CLIENT_SECRET, requireContext())
            // Later token requests read this shared field, so it must be set before SplashFragment
            // runs.
            API.AMS_CLIENT_ID = clientId
            // This marks the store as chosen, so a restart takes skipMultiSite instead of matching
            // stores again.
            CMSSharePreferences.saveStringSharedPreferences("1", "multiSite", requireContext())
            try {
                if (isAdded) {
                    val ft = requireActivity().supportFragmentManager
                        .beginTransaction()
                    // SplashFragment goes on the back stack, so back returns to whichever fragment
                    // called this.
                    val fragment: Fragment = SplashFragment()
                    ft.replace(R.id.container, fragment)
                    ft.addToBackStack(null)
                    ft.commit()
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }
    }

    /**
     * BaseFragment hook that inflates the layout with attachToParent false, since the
     * FragmentManager attaches fragment views itself.
     */
    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentLaunchScreenBinding = FragmentLaunchScreenBinding.inflate(inflater, container, false)

    /**
     * The repository is built on an ApiInterface from BaseFragment's remoteDataSource.
     */
    override fun getFragmentRepository(): SplashRepository = SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }
}
