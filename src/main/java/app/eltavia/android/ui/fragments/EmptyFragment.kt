/*
 * Shows a screen whose title bar always carries the menu button. The repository and view model are
 * wired the same way as in CustomChatFragment, and title bar clicks come back through
 * onLeftButtonClick into the shared leftButtonHandle.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import app.eltavia.android.base.BaseFragment
import app.eltavia.android.databinding.FragmentEmptyBinding
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.viewmodel.SplashViewModel

import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener

class EmptyFragment : BaseFragment<SplashViewModel, FragmentEmptyBinding, SplashRepository>()
, AMSTitleBarListener{
    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentEmptyBinding = FragmentEmptyBinding.inflate(inflater, container, false)

    override fun getFragmentRepository(): SplashRepository {
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
         // The left button is fixed to MENU regardless of arguments, and the listener attached
         // next routes its clicks to onLeftButtonClick.
         binding.titleBarNointernet.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
         binding.titleBarNointernet.setTitleBarListener(this)
    }
    override fun getViewModel() = SplashViewModel::class.java
}
