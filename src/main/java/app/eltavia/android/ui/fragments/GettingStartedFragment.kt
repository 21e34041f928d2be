/*
 * Entry screen with two routes. A skip link applies the demo client ID and secret through AMSUtils
 * and launches MainActivity. A continue button opens the client portal sign-in for this device in
 * a custom tab, then asks the hosting AuthActivity to start its service. The skip handler is
 * attached once in onViewCreated and the continue handler in onResume. Both reach their views
 * through the binding that getFragmentBinding inflates.
 */
package app.eltavia.android.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.eltavia.android.MainActivity
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.databinding.FragmentGettingStartedBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.AuthActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel

import io.sentry.android.core.SentryLogcatAdapter

class GettingStartedFragment :
    BaseFragment<SplashViewModel, FragmentGettingStartedBinding, SplashRepository>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The settings change runs before MainActivity starts, and this fragment is not removed
        // afterwards.
        binding.txtSkip.setOnClickListener {
            AMSUtils.changeAppSettings(
                API.AMS_DEMO_CLIENT_ID,
                API.AMS_DEMO_CLIENT_SECRET,
                requireContext()
            )
            val intent = Intent(context, MainActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, and each call replaces the earlier listener, so only one
        // continue handler is ever attached.
        binding.btnContinue.setOnClickListener {
            try {
                    // Opens the client portal sign-in for this device, then starts the auth service
                    val uDeviceId: String? = Settings.Secure.getString(
                        requireActivity().contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    // If ANDROID_ID comes back null, string concatenation puts the text null into
                    // the deviceid parameter.
                    AMSUtils.openLinkInCustomTab(
                        requireContext(),
                        API.CLIENT_PORTAL_URL + "sign-in?deviceid=" + uDeviceId
                    )
                    SentryLogcatAdapter.e("Custom", "------UDID-----$uDeviceId")
                    // The cast throws if the host is not AuthActivity, and the catch below only
                    // prints it; by then the tab has already been opened.
                    val activity = requireActivity() as AuthActivity
                    activity.startService()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentGettingStartedBinding {
        return FragmentGettingStartedBinding.inflate(inflater, container, false)
    }

    override fun getFragmentRepository(): SplashRepository {
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }

    override fun getViewModel(): Class<SplashViewModel> = SplashViewModel::class.java
}
