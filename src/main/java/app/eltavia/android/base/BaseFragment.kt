/*
 * Gives every screen one setup path. onCreateView inflates the subclass's binding, builds a
 * ViewModelFactory from the subclass's repository and fetches the view model of the class the
 * subclass names. It then returns the binding's root, and the navigation helpers forward to
 * HomeActivity.
 */
package app.eltavia.android.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.eltavia.android.network.RemoteDataSource
import app.eltavia.android.ui.activities.HomeActivity
import com.obvomex.baselibrary.titlebar.AMSTitleBar

/**
 * Base of the app's screens: inflates the binding and builds the view model from the repository.
 */
abstract class BaseFragment<VM : ViewModel, B : ViewBinding, R : Any> : Fragment() {
    /**
     * Both lateinit fields are set only in onCreateView, so reading either of them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: B
    lateinit var viewModel: VM
    protected val remoteDataSource = RemoteDataSource()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = getFragmentBinding(inflater, container)
        val factory = ViewModelFactory(getFragmentRepository())
        // The provider is scoped to this fragment, so it returns the same instance across
        // configuration changes; a null from getViewModel throws here through !!.
        viewModel = ViewModelProvider(this, factory)[getViewModel()!!]
        return binding.root
    }

    abstract fun getViewModel(): Class<VM>?

    abstract fun getFragmentBinding(inflater: LayoutInflater, container: ViewGroup?): B

    abstract fun getFragmentRepository(): R

    /**
     * The fragment must be hosted by HomeActivity, because any other host makes the cast throw
     * ClassCastException.
     */
    open fun leftButtonHandle(type: AMSTitleBar.LeftButtonType, fragment: Fragment) {
        (requireActivity() as HomeActivity).leftButtonHandle(type, fragment)
    }

    open fun addFragment(fragment: Fragment) {
        (requireActivity() as HomeActivity).addFragment(fragment)
    }
}
