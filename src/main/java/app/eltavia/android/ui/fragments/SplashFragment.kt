/*
 * Decides at launch how to get client credentials, a master token and settings, then hands off to
 * LaunchFragment. In demo builds it reads a stored client id and secret. When both are "0" it
 * opens AuthActivity; otherwise it copies them into API and continues. startNormalApp starts one
 * of three requests: a token, an init check or a full settings fetch. Three LiveData observers
 * then chain them. A new token triggers a settings fetch. An init response either opens the launch
 * screen or forces a settings refresh. A settings response is cached as JSON in shared preferences
 * before the launch screen opens. An invalid-master-token 419 at any step loops back to fetching a
 * token.
 */
package app.eltavia.android.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.base.utils.ViewUtils
import app.eltavia.android.databinding.FragmentSplashBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.Resource
import app.eltavia.android.network.response.InitApiResponse
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.AuthActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.ktx.messaging
import com.google.gson.Gson

class SplashFragment : BaseFragment<SplashViewModel, FragmentSplashBinding, SplashRepository>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val clientId = CMSSharePreferences.getStringSharedPreferences("client_id",requireContext())
        val clientSecret = CMSSharePreferences.getStringSharedPreferences("client_secret",requireContext())
        // In demo mode the credentials come from preferences. A value of "0" for both means none
        // are stored, so the user goes to AuthActivity and this activity is finished, which keeps
        // back navigation from returning to the splash.
        if (API.IS_DEMO) {
            if (clientId == "0" && clientSecret == "0") {
                startActivity(Intent(requireContext(), AuthActivity::class.java))
                requireActivity().finish()
            } else {
                API.AMS_CLIENT_ID = clientId
                API.AMS_CLIENT_SECRET = clientSecret
                startNormalApp()
            }
        } else
            startNormalApp()

    }

    /**
     * The first request starts before the observers below are attached. LiveData still delivers a
     * value set before observe once the view lifecycle becomes active, so the chain does not
     * depend on call order.
     */
    private fun startNormalApp() {
        val token = CMSSharePreferences.getStringSharedPreferences("masterToken",requireContext())
        val isPushNotificationEnable = API.isPushNotificationEnable()
        // Topic names are the package name plus "-android". A subscription failure is only logged,
        // so startup continues without push.
        if (isPushNotificationEnable == 1) {
            try {
                Firebase.messaging.subscribeToTopic(
                    requireActivity().applicationContext.packageName + "-android"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        API.amsMasterToken = token
        // Drops any settings APIData holds in memory before the startup requests begin.
        APIData.getInstance().settingsData = null
        // An empty token or "0" counts as missing and a new one is requested. Cached settingsData
        // is tested the same way.
        if (token.isNotEmpty() && token != "0") {
            // Cached settings exist: only check whether they are still current
            if (CMSSharePreferences.getStringSharedPreferences("settingsData",requireContext()) != "0" && CMSSharePreferences.getStringSharedPreferences("settingsData",requireContext()).length > 0)
                viewModel.getInitApi(token)
            else
                viewModel.getSettings(token)
        } else
            viewModel.getToken()


        viewModel.getTokenResponse.observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Success -> {
                    // The new token is saved and also set on API, because the later steps of this
                    // chain read it back from API.amsMasterToken.
                    CMSSharePreferences.saveStringSharedPreferences(it.value.access_token,"masterToken",requireContext())
                    API.amsMasterToken = it.value.access_token
                    viewModel.getSettings(it.value.access_token)
                }
                is Resource.Failure -> {
                    ViewUtils.showAlertBox("Please try again later!",requireActivity())
                }
                else -> ViewUtils.showAlertBox("Please try again later!", requireActivity())
            }
        })

        viewModel.getInitApi.observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Success -> {
                    // The response goes through JSON into InitApiResponse so its _id and
                    // init_updated_at can be compared with the cached SettingsResponse parsed from
                    // preferences.
                    val responseString = Gson().toJson(it.value)
                    try {
                        if (responseString != null) {
                            val mInitApiResponse = Gson().fromJson(
                                responseString,
                                InitApiResponse::class.java
                            )
                            val settingsApiResponse = Gson().fromJson(
                                CMSSharePreferences.getStringSharedPreferences("settingsData",requireContext()),
                                SettingsResponse::class.java
                            )
                            // The cache is reused only when both ids and both timestamps are
                            // present and equal. For example, a cached init_updated_at that
                            // differs from the server's forces getSettings. Any null field or
                            // parse exception does the same.
                            if (settingsApiResponse?._id != null && settingsApiResponse.init_updated_at != null && mInitApiResponse?._id != null && mInitApiResponse.init_updated_at != null) {
                                if (settingsApiResponse?._id != mInitApiResponse._id || settingsApiResponse.init_updated_at != mInitApiResponse.init_updated_at) {
                                    viewModel.getSettings(API.amsMasterToken)
                                } else {
                                    startFragment()
                                }
                            } else {
                                viewModel.getSettings(API.amsMasterToken)
                            }
                        } else {
                            viewModel.getSettings(API.amsMasterToken)
                        }
                    } catch (e: Exception) {
                        viewModel.getSettings(API.amsMasterToken)
                    }
                }
                is Resource.Failure -> {
                    // A 419 whose message matches, ignoring case, means the stored master token
                    // was rejected. A new token is fetched, and its observer then fetches settings
                    // again.
                    if (it.errorCode == 419 && it.errorBody?.message.toString()
                            .equals("Unauthenticated. Invalid Master token.", true)
                    ) {
                        viewModel.getToken()
                    } else {
                        // Other failures still try a settings fetch while the error screen is
                        // shown.
                        viewModel.getSettings(API.amsMasterToken)
                        ViewUtils.showErrorScreen(this, "Please try again later!", requireActivity())
                    }
                }
                else -> {
                    viewModel.getSettings(API.amsMasterToken)
                    ViewUtils.showErrorScreen(this, "Please try again later!", requireActivity())
                }
            }
        })

        viewModel.getSetting.observe(viewLifecycleOwner, Observer {
            when (it) {
                is Resource.Success -> {
                    // The old cache and the in-memory copy are cleared before the new settings are
                    // saved under settingsData. The init check on the next launch compares against
                    // that value.
                    CMSSharePreferences.removeSharedPreferences("settingsData",requireContext())
                    APIData.getInstance().settingsData = null
                    val settingsJson = Gson().toJson(it.value)
                    CMSSharePreferences.saveStringSharedPreferences(settingsJson,"settingsData",requireContext())
                    startFragment()
                }
                is Resource.Failure -> {
                    if (it.errorCode == 419 && it.errorBody?.message.toString()
                            .equals("Unauthenticated. Invalid Master token.", true)
                    ) {
                        viewModel.getToken()
                    } else {
                        // If fetching settings fails but a cached copy exists, startup goes on
                        // with the cache. Only when no cache exists is an alert shown and the
                        // splash kept.
                        if (CMSSharePreferences.getStringSharedPreferences("settingsData",requireContext()) != "0" && CMSSharePreferences.getStringSharedPreferences("settingsData",requireContext()).length > 0) {
                            startFragment()
                        } else {
                            ViewUtils.showAlertBox("Please try again later!", requireActivity())
                        }
                    }
                }

                else -> {
                    ViewUtils.showErrorScreen(this, "Please try again later!", requireActivity())
                }
            }
        })
    }

    /**
     * Checks isAdded because these callbacks can fire after the fragment has detached, and
     * requireActivity would then throw. The launch screen is pushed onto the back stack with no
     * name.
     */
    private fun startFragment() {
        if (isAdded) {
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.replace(R.id.container, LaunchFragment())
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) =
        FragmentSplashBinding.inflate(inflater, container, false)


    override fun getFragmentRepository() = SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

}
