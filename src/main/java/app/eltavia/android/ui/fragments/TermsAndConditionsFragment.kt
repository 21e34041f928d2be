/*
 * Shows the terms and conditions inside HomeActivity by adding a SimpleWebViewFragment to
 * home_container. It passes that fragment the terms URL, a header string and disableNav set to
 * true. HomeActivity's bottom bar is hidden while this fragment is resumed and shown again on
 * pause, so those two callbacks must stay paired.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.databinding.FragmentTermsAndConditionsBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel

class TermsAndConditionsFragment : BaseFragment<SplashViewModel, FragmentTermsAndConditionsBinding, SplashRepository>() {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // activity can be null here, so the transaction calls are null-safe, and nothing is added
        // when there is no activity.
        val transaction =
            activity?.supportFragmentManager?.beginTransaction()

        val bundle = Bundle()
        bundle.putString("url", API.termsAndConditionsUrl)
        bundle.putBoolean("disableNav", true)
        bundle.putString("header", resources.getString(R.string.terms_and_conditions_header))
        val mSimpleWebViewFragment = SimpleWebViewFragment()
        mSimpleWebViewFragment.arguments = bundle

        // This uses add rather than replace, so whatever is in home_container stays underneath.
        // A view restored from saved state finds its web view restored too, so it adds none.
        if (savedInstanceState == null) {
            transaction?.add(
                R.id.home_container,
                mSimpleWebViewFragment
            )
            transaction?.commit()
        }
    }

    /**
     * The cast assumes the host is HomeActivity; any other host throws ClassCastException in both
     * onResume and onPause.
     */
    override fun onResume() {
        super.onResume()
        (activity as HomeActivity).hideBottomBar()
    }

    override fun onPause() {
        super.onPause()
        (activity as HomeActivity).showBottomBar()

    }

    /**
     * Reuses the splash view model and repository types; nothing in this fragment's own code calls
     * them.
     */
    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) =
        FragmentTermsAndConditionsBinding.inflate(inflater, container, false)


    override fun getFragmentRepository() = SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

}
