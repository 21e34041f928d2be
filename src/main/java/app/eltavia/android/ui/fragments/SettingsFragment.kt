/*
 * The three get methods tell BaseFragment which binding, repository and view model to use; this
 * screen itself makes no request. onViewCreated sets up the title bar and connects two rows that
 * open LanguageFragment and TermsAndConditionsFragment with addFragment. The title bar's left
 * button comes back through onLeftButtonClick.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.databinding.FragmentSettingsBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener

/**
 * The app's settings: the language choice and the terms and conditions.
 */
class SettingsFragment : BaseFragment<SplashViewModel, FragmentSettingsBinding, SplashRepository>(),
    AMSTitleBarListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered so the left button reaches onLeftButtonClick.
        binding.titleBarSettings.setTitleBarListener(this)
        val title = arguments?.getString(API.POST_TITLE)
        // An empty or missing POST_TITLE falls back to the default heading.
        binding.titleBarSettings.setTitleBarHeading(
            if (title.isNullOrEmpty()) resources.getString(R.string.settings_title) else title
        )
        // As a bottom tab it shows the menu button (none without a side menu); opened from another
        // screen it goes back.
        if (arguments?.getBoolean(API.FROM_BOTTOM, false) == true) {
            if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                binding.titleBarSettings.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
            } else {
                binding.titleBarSettings.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
            }
        } else {
            binding.titleBarSettings.setLeftButton(AMSTitleBar.LeftButtonType.BACK)
        }

        // Each row opens its screen through BaseFragment's addFragment.
        binding.settingsLanguage.setOnClickListener {
            addFragment(LanguageFragment())
        }
        binding.settingsTerms.setOnClickListener {
            addFragment(TermsAndConditionsFragment())
        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        // Menu, back or none: BaseFragment's leftButtonHandle acts on the type set above.
        leftButtonHandle(leftButton, this)
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSettingsBinding = FragmentSettingsBinding.inflate(inflater, container, false)

    /**
     * A repository over ApiInterface built by remoteDataSource, which BaseFragment requires even
     * here.
     */
    override fun getFragmentRepository(): SplashRepository =
        SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun getViewModel(): Class<SplashViewModel> = SplashViewModel::class.java
}
