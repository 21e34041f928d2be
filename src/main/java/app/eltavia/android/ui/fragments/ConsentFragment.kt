/*
 * Shows a consent screen whose look and text come from cached settings data, and routes the user
 * on from it. When the view is created, the fragment hides the host activity's group and registers
 * itself as the consent view's listener. It then reads the consent form feature from the settings.
 * If form_bool is non-zero and a heading exists, it applies custom colours, texts, alignment and a
 * background image. Otherwise it falls back to the plain title and description with fixed
 * close-button colours. Accept saves a marker and opens HomeActivity; Close or Back calls
 * finishAffinity.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback

import app.eltavia.android.MainActivity
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSCustomColorUtils
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.base.utils.ViewUtils
import app.eltavia.android.databinding.FragmentConsentBinding
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel

import com.obvomex.baselibrary.consentview.AMSConsent
import com.obvomex.baselibrary.consentview.AMSConsentViewListener

class ConsentFragment : BaseFragment<SplashViewModel, FragmentConsentBinding, SplashRepository>(),
    AMSConsentViewListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing the fragment as lifecycle owner keeps this callback active only while the
        // fragment is started, so Back leaves the app instead of popping the screen.
        activity?.onBackPressedDispatcher?.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                try {
                    requireActivity().finishAffinity()
                } catch (ex: Exception) {
                    AMSUtils.showException(ex)
                }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (requireActivity() as MainActivity).group.visibility = View.GONE
        // The listener is registered before reading settings, so both buttons still respond if the
        // configuration below throws.
        binding.consentView.setConsentListener(this)
        try {
            val appData = APIData.getInstance().getSettingsData(requireContext())
            val feature = appData?.billing?.subscription_add_ons?.consent_form_feature

            if (appData != null && feature != null) {
                // A null form_bool or heading skips this branch. In the else branch a null
                // form_bool still passes `!= 0`, so non-null data with a null form_bool reaches
                // the fallback.
                if (feature.data?.form_bool != null && feature.data.form_bool != 0 && feature.data.headingText != null) {
                    val headingColor = feature.data.primaryTextColourObject?.app_data?.let {
                        AMSCustomColorUtils.getCustomTextColor(it)
                    }

                    val disclaimerColor = feature.data.secondaryTextColourObject?.app_data?.let {
                        AMSCustomColorUtils.getCustomTextColor(it)
                    }

                    val acceptBtnColor = feature.data.buttonBgColourObject?.app_data?.let {
                        AMSCustomColorUtils.getCustomBackgroundColor(it)
                    }
                    // This is derived from the same button colour object as acceptBtnColor and is
                    // then faded below to serve as the close button background.
                    val closeBtnButtonBgColor = feature.data.buttonBgColourObject?.app_data?.let {
                        AMSCustomColorUtils.getCustomBackgroundColor(it)
                    }
                    val acceptBtnTxtColor = feature.data.buttonTextColourObject?.app_data?.let {
                        AMSCustomColorUtils.getCustomBackgroundColor(it)
                    }

                    // The close button background is a faded copy of the button colour
                    closeBtnButtonBgColor?.let {
                        // Only the first colour entry is changed. For a single-colour list, the
                        // close button gets that colour at 0.10 alpha.
                        if (it.colorList?.size!! > 0) {
                            val list = it.colorList!!.toMutableList()
                            val colorModel = list[0]
                            colorModel.alpha = .10f
                            list[0] = colorModel
                            it.colorList = list
                        }
                    }

                    if (feature.data.disclaimerText != null) {
                        // The disclaimer colour is reused for the close button text further down.
                        binding.consentView.setConsentText(feature.data.disclaimerText!!, disclaimerColor)
                    }
                    if (feature.data.headingText != null) {
                        binding.consentView.setHeadingText(feature.data.headingText!!, headingColor)
                    }
                    if (!feature.data.acceptButtonText.isNullOrEmpty()) {
                        binding.consentView.setAcceptButtonText(
                            feature.data.acceptButtonText!!,
                            acceptBtnTxtColor
                        )
                    }
                    if (!feature.data.closeButtonText.isNullOrEmpty()) {
                        binding.consentView.setCloseButtonText(
                            feature.data.closeButtonText!!,
                            disclaimerColor,
                            closeBtnButtonBgColor
                        )
                    }
                    // This call runs even when acceptBtnColor is null, whatever the settings
                    // contain.
                    binding.consentView.setAcceptButtonBackground(
                        acceptBtnColor,
                        2f
                    )

                    if (feature.data.layout != null) {
                        // "up" maps to TOP and "down" to BOTTOM, and any other value, such as
                        // "middle", maps to CENTER. A null layout skips this, leaving the view's
                        // own alignment.
                        val alignment: AMSConsent.consentTextAlign = when (feature.data.layout) {
                            "up" -> {
                                AMSConsent.consentTextAlign.TOP
                            }

                            "down" -> {
                                AMSConsent.consentTextAlign.BOTTOM
                            }

                            else -> {
                                AMSConsent.consentTextAlign.CENTER
                            }
                        }
                        binding.consentView.setConsentTextAlignment(alignment)
                    }

                    if(appData.aws_directory?.consent_screen?.background!=null){
                        // The parts are joined with slashes and bgImage is appended with no
                        // separator. For example, aws_url A, user_id 5, app_id 9, directory D and
                        // bgImage x.png give "A/5/9/Dx.png".
                        val bgImage=appData.aws_url+ "/" + appData.user_id + "/" +
                                appData.app_id + "/" + appData.aws_directory?.consent_screen?.background
                        if(feature.data.bgImage!=null){
                            val bgImageUrl = bgImage + feature.data.bgImage
                            binding.consentView.setBackgroundImage(bgImageUrl)
                        }
                    }

                } else if (feature.data != null && feature.data.form_bool != 0) {

                    // The fallback uses the form's title and description without custom colours
                    // and sets no accept button text.
                    binding.consentView.setConsentText(feature.data.form_description)
                    binding.consentView.setHeadingText(feature.data.form_title)
                    binding.consentView.setCloseButtonText(
                        "Close App",
                        AMSCustomColorUtils.getCustomColorString("#FFFFFF", "1"),
                        AMSCustomColorUtils.getCustomColorString("#000000", "0.1")
                    )
                }
            }
        } catch (ex: Exception) {
            // Any exception during setup is reported here, and whatever was already applied to the
            // consent view stays.
            AMSUtils.showException(ex)
        }
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentConsentBinding =
        FragmentConsentBinding.inflate(
            inflater, container, false
        )

    /**
     * The repository wraps an ApiInterface built by the base fragment's remoteDataSource.
     */
    override fun getFragmentRepository() =
        SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))

    override fun getViewModel(): Class<SplashViewModel> = SplashViewModel::class.java

    override fun onAcceptBtnClick() {
        // The string "1" is saved with the key "consentData" before HomeActivity is started.
        CMSSharePreferences.saveStringSharedPreferences("1", "consentData", requireContext())
        ViewUtils.startNewActivity(requireActivity(), HomeActivity::class.java)
    }

    override fun onCloseBtnClick() {
        // This matches the Back handler, so declining consent closes the app through
        // finishAffinity.
        requireActivity().finishAffinity()
    }

}
