/*
 * Hosts the AMSMyAppsView app list and relays its callbacks. Picking an app or skipping writes
 * client credentials through AMSUtils.changeAppSettings and then opens MainActivity. Search text
 * is kept in viewModel.body. A successful logout or a login error clears the admin token, resets
 * the credentials to "0", and restarts MainActivity in a fresh task.
 */
package app.eltavia.android.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import app.eltavia.android.MainActivity
import app.eltavia.android.R
import app.eltavia.android.base.AdminViewModelFactory
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.base.utils.ViewUtils
import app.eltavia.android.network.API
import app.eltavia.android.network.AdminInterface
import app.eltavia.android.ui.listener.AllAppsListener
import app.eltavia.android.ui.viewmodel.AdminViewModel

import com.obvomex.baselibrary.myapp.AMSAllAppValue
import com.obvomex.baselibrary.myapp.AMSMyAppListener
import com.obvomex.baselibrary.myapp.AMSMyAppsView

import io.sentry.android.core.SentryLogcatAdapter

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MyAppsFragment : Fragment(), AMSMyAppListener, AllAppsListener {
    private lateinit var viewModel: AdminViewModel
    lateinit var amsApp: AMSMyAppsView
    // The collector of the layout shown; a switch of layout cancels it and starts the other's.
    private var listJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_my_apps, container, false);
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both "" and "0" count as no token, and only then is the stored value read into
        // API.AMSAdminToken.
        if (API.AMSAdminToken == "" || API.AMSAdminToken == "0") {
            // Load the admin token from shared preferences
            API.AMSAdminToken = CMSSharePreferences.getStringSharedPreferences(
                "admin_token",
                requireContext()
            )
        }

        amsApp = view.findViewById(R.id.ams_my_app)
        amsApp.setListener(this);

        // setupViewModel must run first, because setupListView collects viewModel.listData, so the
        // list layout is the one shown at start.
        setupViewModel()
        setupListView()

        // This is tied to viewLifecycleOwner so it stops with the view; unsuccessful responses are
        // ignored.
        viewModel.logoutService.observe(viewLifecycleOwner) { response ->
            if (response.isSuccessful) {
               onLogoutCalled()
            }
        }
    }

    override fun onSearchClicked(text: String) {
        viewModel.body = text;
        ViewUtils.hideKeyboard(this);
    }

    override fun loadApp(amsItem: AMSAllAppValue) {
        // The !! operators throw a NullPointerException if the selected item lacks a client id or
        // secret.
        AMSUtils.changeAppSettings(amsItem.client_id!!, amsItem.client_secret!!, requireContext());
        requireActivity().startActivity(Intent(context, MainActivity::class.java))
    }

    override fun onCloseSearch() {
        ViewUtils.hideKeyboard(this);
        viewModel.body = "";
    }

    override fun onSkipButtonClicked() {
        // "0"/"0" is the pair onLogoutCalled writes, so after a logout skipping falls back to
        // API's built-in credentials; otherwise the stored app's credentials stay.
        if (CMSSharePreferences.getStringSharedPreferences("client_id",requireContext()) == "0" && CMSSharePreferences.getStringSharedPreferences("client_secret",requireContext()) == "0") {
            AMSUtils.changeAppSettings(
                API.AMS_CLIENT_ID,
                API.AMS_CLIENT_SECRET,
                requireContext()
            )
        }

        startActivity(Intent(context, MainActivity::class.java))

    }

    override fun onCreateButtonClicked() {
        AMSUtils.openLinkInCustomTab(requireContext(), "https://app.obvomex.com/")
    }

    override fun onLogoutClicked() {
        viewModel.logoutService()
    }

    override fun setupListView() {
        // Each call replaces the previous collector, which is cancelled first.
        listJob?.cancel()
        // lifecycleScope follows the fragment rather than its view, so this collector runs until
        // it is cancelled here or the fragment is destroyed.
        listJob = lifecycleScope.launch {
            viewModel.listData.collect {
                amsApp.updateListView(it);
            }
        }
    }

    /**
     * Same as setupListView, but the collected data is rendered as a grid.
     */
    override fun setupGridView() {
        listJob?.cancel()
        listJob = lifecycleScope.launch {
            viewModel.listData.collect {
                amsApp.updateGridView(it);
            }
        }
    }

    private fun setupViewModel() {
        val apiService = AdminInterface.getApiService()
        val viewModelFactory = AdminViewModelFactory(apiService)
        // Scoped to this fragment, so the same AdminViewModel instance is returned across
        // configuration changes; the factory supplies the API service.
        viewModel = ViewModelProvider(this, viewModelFactory)[AdminViewModel::class.java]
        // This registers the fragment as the AllAppsListener, through which the view model can
        // reach showError and onLoginError.
        viewModel.setAllAppsListener(this@MyAppsFragment);
    }

    override fun showError(msg: String) {

    }

    private fun onLogoutCalled() {
        SentryLogcatAdapter.e("Custom", "Inside logout success")
        // Logout successful, remove the admin token
        API.AMSAdminToken = ""
        CMSSharePreferences.removeSharedPreferences("admin_token", requireContext())
        // Writing "0"/"0" here is what onSkipButtonClicked checks for.
        context?.let { AMSUtils.changeAppSettings("0", "0", it) }

        // Clear the task and open MainActivity
        val intent = Intent(requireContext(), MainActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops the back stack, so pressing back cannot return to this
        // logged-in screen.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        requireActivity().finish()
    }

    override fun onLoginError() {
        // A login error is handled exactly like a successful logout.
        onLogoutCalled()
    }
}
