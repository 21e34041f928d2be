/*
 * Shows one URL in a JavaScript-enabled WebView under an AMSTitleBar, and removes itself when the
 * title bar's back button or the system back key is pressed. Both paths end in close(), which
 * removes this fragment from its parent manager and passes any TermsAndConditionsFragment there to
 * HomeActivity. onResume and onPause work as a pair to hide and restore the host's bottom bar when
 * "disableNav" is set.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import app.eltavia.android.R
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.ui.activities.HomeActivity
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener

/**
 * A plain web page under a title bar. Arguments: "url" (the page), "header" (the title) and
 * "disableNav" (hide HomeActivity's bottom bar while the page is shown). The back button and the
 * system back key close the page.
 */
class SimpleWebViewFragment : Fragment(), AMSTitleBarListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as lifecycle owner, so it is active only
        // while the fragment is started and is dropped when the fragment is destroyed. Because it
        // is enabled, it takes every back press during that time, and the activity's own back
        // handling does not run.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                close()
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_simple_web_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val titleBar = view.findViewById<AMSTitleBar>(R.id.title_bar_simple_web)!!
        // A missing "header" argument leaves the title empty.
        titleBar.setTitleBarHeading(arguments?.getString("header") ?: "")
        titleBar.setLeftButton(AMSTitleBar.LeftButtonType.BACK)
        titleBar.setTitleBarListener(this)

        val page = view.findViewById<WebView>(R.id.simple_webview)!!
        page.settings.javaScriptEnabled = true
        page.settings.domStorageEnabled = true
        // Links open inside this page rather than in a browser.
        page.webViewClient = WebViewClient()
        var url = arguments?.getString("url")
        // With no "url", or an empty one, nothing is loaded and the page stays blank.
        if (!url.isNullOrEmpty()) {
            if (!URLUtil.isNetworkUrl(url)) {
                url = "http://$url"
            }
            page.loadUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        // The bar is hidden on every resume and shown again on every pause, so it comes back
        // whenever this page leaves the foreground, not only when the page is closed. Outside
        // HomeActivity both calls do nothing.
        if (arguments?.getBoolean("disableNav") == true) {
            (activity as? HomeActivity)?.hideBottomBar()
        }
    }

    override fun onPause() {
        super.onPause()
        if (arguments?.getBoolean("disableNav") == true) {
            (activity as? HomeActivity)?.showBottomBar()
        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        close()
    }

    /**
     * Removes this page. The TermsAndConditionsFragment that opened it shows nothing of its own,
     * so it is closed with it.
     */
    private fun close() {
        try {
            val manager = parentFragmentManager
            // commitAllowingStateLoss lets close() run after the activity has saved its state
            // instead of throwing, but the removal may then be lost if that state is restored.
            manager.beginTransaction().remove(this).commitAllowingStateLoss()
            val home = activity as? HomeActivity
            // Each TermsAndConditionsFragment in the same manager is handed to HomeActivity. In
            // any other activity, home is null and those fragments stay.
            manager.fragments.filterIsInstance<TermsAndConditionsFragment>().forEach {
                home?.removeSubFragment(it)
            }
        } catch (e: Exception) {
            // Any failure is reported through AMSUtils.showException, and the page may stay open.
            AMSUtils.showException(e)
        }
    }
}
