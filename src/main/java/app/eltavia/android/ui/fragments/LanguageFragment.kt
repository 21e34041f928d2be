/*
 * Shows a sorted list of app languages and, after the user confirms a choice in a bottom sheet,
 * stores that choice and starts EmptyActivity. onViewCreated takes the fixed list from createList,
 * sorts it by name, checks the entry that matches the saved "languageName" and hands the list to
 * LanguageAdapter. Tapping a row stores that row in languageData and opens the confirmation sheet.
 * Confirming runs setLanguage on the stored row, and closing the sheet refreshes the list.
 * setLanguage writes the same "languageName" value that onViewCreated reads on the next visit to
 * restore the check mark.
 */
package app.eltavia.android.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import app.eltavia.android.R
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.databinding.FragmentLanguageBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.models.CustomerLanguageModel
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.EmptyActivity
import app.eltavia.android.ui.adapters.LanguageAdapter
import app.eltavia.android.ui.viewmodel.SplashViewModel

import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener
import com.google.android.material.bottomsheet.BottomSheetDialog

class LanguageFragment : BaseFragment<SplashViewModel, FragmentLanguageBinding, SplashRepository>(),Animation.AnimationListener,
    AMSTitleBarListener {
    /**
     * One dialog is created per view and reused for every confirmation; showBottomSheet resets its
     * content each time.
     */
    private lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * The adapter click callback sets this before the sheet opens; because it is lateinit, reading
     * it before any tap would throw.
     */
    private lateinit var languageData: CustomerLanguageModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.topLayout.setTitleBarListener(this)
        binding.topLayout.setTitleBarHeading(resources.getString(R.string.language))
        bottomSheetDialog = BottomSheetDialog(requireContext())
        val languageList = createList()
        if (languageList.size > 1) {
            // Sorts the array in place by name, so "Catalan" comes before "Catalan (Balear)" and
            // the order in createList does not matter.
            languageList.sortBy { t -> t.name }
        }
        val savedLanguage =
            CMSSharePreferences.getStringSharedPreferences("languageName", requireContext())
        // With nothing saved, each model keeps the isChecked value it was built with. Otherwise
        // entries whose name equals the saved name become checked and all others are cleared.
        if (savedLanguage.isNotEmpty()) {
            languageList.forEach { it.isChecked = it.name == savedLanguage }
        }
        // Order matters here: languageData must be assigned before showBottomSheet wires the
        // continue button that reads it.
        val adapter = LanguageAdapter(languageList, requireContext()) { data ->
            languageData = data
            showBottomSheet()
        }
        binding.languageItemsRecycler.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        binding.languageItemsRecycler.isNestedScrollingEnabled = true
        binding.languageItemsRecycler.adapter = adapter
        // Runs whenever the sheet closes, whether by the close icon or any other dismissal, and
        // rebinds every row from the current model state.
        bottomSheetDialog.setOnDismissListener {
            adapter.notifyDataSetChanged()
        }
    }

    private fun showBottomSheet() {
        // Setting the content view again on each call yields fresh views, so listeners from an
        // earlier showing are not carried over.
        bottomSheetDialog.setContentView(R.layout.language_confirmation_dialog)
        val imgClose = bottomSheetDialog.findViewById<ImageView>(R.id.img_close)
        val continueButton = bottomSheetDialog.findViewById<TextView>(R.id.btn_continue)
        // Both !! assertions throw if the layout lacks these ids.
        imgClose!!.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
        // Continue does not dismiss the sheet; it only applies the language and launches the next
        // activity.
        continueButton!!.setOnClickListener {
            setLanguage(languageData)
        }
        bottomSheetDialog.show()
    }

    /**
     * The steps run in order: the API language, the saved name, the saved short code, then
     * EmptyActivity. An exception at any step skips the remaining steps and is only printed.
     */
    private fun setLanguage(languageData: CustomerLanguageModel) {
        try {
            API.setLanguageAPI(languageData.name)
            CMSSharePreferences.saveStringSharedPreferences(
                languageData.name,
                "languageName",
                requireContext()
            )
            CMSSharePreferences.saveStringSharedPreferences(
                languageData.code.split("-")[0],//language code
                "local",
                requireContext()
            )
            startActivity(Intent(requireContext(), EmptyActivity::class.java))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentLanguageBinding {
        return FragmentLanguageBinding.inflate(inflater, container, false)
    }

    /**
     * Builds the repository the same way as GettingStartedFragment, on an ApiInterface from
     * remoteDataSource.
     */
    override fun getFragmentRepository(): SplashRepository {
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }

    /**
     * This callback and the two below it are required by Animation.AnimationListener but do
     * nothing here.
     */
    override fun onAnimationEnd(animation: Animation?) {

    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationStart(animation: Animation?) {

    }

    /**
     * Passes the left button type and this fragment on to leftButtonHandle.
     */
    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    /**
     * Entries are listed here in no particular order because onViewCreated sorts them by name.
     * setLanguage later splits the chosen entry's code at its first hyphen.
     */
    private fun createList(): Array<CustomerLanguageModel> {
        return arrayOf(
            CustomerLanguageModel("Arabic", "عربي", "ar-ar"),
            CustomerLanguageModel("Afrikaans", "Afrikaans", "af-af"),
            CustomerLanguageModel("Amharic", "አማርኛ", "am-am"),
            CustomerLanguageModel("Bulgarian", "Български", "bg-bg"),
            CustomerLanguageModel("Czech", "Čeština", "cs-cs"),
            CustomerLanguageModel("Finnish", "Suomi", "fi-fi"),
            CustomerLanguageModel("Croatian", "Hrvatski", "hr-hr"),
            CustomerLanguageModel("Indonesian", "Bahasa Indonesia", "in-in"),
            CustomerLanguageModel("Malay", "Bahasa Melayu", "ms-ms"),
            CustomerLanguageModel("Swahili", "Kiswahili", "sw-sw"),
            CustomerLanguageModel("Zulu", "isiZulu", "zu-zu"),
            CustomerLanguageModel("Catalan", "Català", "ca-ca"),
            CustomerLanguageModel("Catalan (Balear)", "Català (Balear)", "ca-bal"),
            CustomerLanguageModel("Chinese (China)", "简体中文", "zh-cn"),
            CustomerLanguageModel("Chinese (Hong Kong)", "香港中文版", "zh-hk"),
            CustomerLanguageModel("Chinese (Taiwan)", "繁體中文", "zh-tw"),
            CustomerLanguageModel("Dutch", "Nederlands", "nl-nl"),
            CustomerLanguageModel("Dutch (Belgium)", "Nederlands (België)", "nl-be"),
            CustomerLanguageModel("Danish", "Dansk", "da-dk"),
            CustomerLanguageModel("English (Australia)", "English (Australia)", "en-au"),
            CustomerLanguageModel("English (Canada)", "English (Canada)", "en-ca"),
            CustomerLanguageModel("English (New Zealand)", "English (New Zealand)", "en-nz"),
            CustomerLanguageModel("English (South Africa)", "English (South Africa)", "en-sa"),
            CustomerLanguageModel("English (UK)", "English (UK)", "en-gb"),
            CustomerLanguageModel("English (United States)", "English (United States)", "en-us"),
            CustomerLanguageModel("French (Belgium)", "Français de Belgique", "fr-be"),
            CustomerLanguageModel("French (Canada)", "Français du Canada", "fr-ca"),
            CustomerLanguageModel("French (France)", "Français", "fr-fr"),
            CustomerLanguageModel("German", "Deutsch", "de-de"),
            CustomerLanguageModel("German (Switzerland)", "Deutsch (Schweiz)", "de-ch"),
            CustomerLanguageModel("Hebrew", "\u05e2\u05b4\u05d1\u05e8\u05b4\u05d9\u05ea", "iw-il"),
            CustomerLanguageModel("Hindi", "हिन्दी", "hi-in"),
            CustomerLanguageModel("Spanish (Argentina)", "Español de Argentina", "es-ar"),
            CustomerLanguageModel("Italian", "Italiano", "it-it"),
            CustomerLanguageModel("Japanese", "日本語", "ja"),
            CustomerLanguageModel("Korean", "한국어", "ko-kr"),
            CustomerLanguageModel("Polish", "Polskie", "pl-jp"),
            CustomerLanguageModel("Persian", "فارسی", "fa-ir"),
            CustomerLanguageModel("Persian (Afghanistan)", "فارسی (افغانستان)", "fa-af"),
            CustomerLanguageModel("Portuguese (Brazil)", "Português do Brasil", "pt-br"),
            CustomerLanguageModel("Portuguese (Portugal)", "Português", "pt-pt"),
            CustomerLanguageModel("Russian", "Русский", "ru-ru"),
            CustomerLanguageModel("Spanish (Chile)", "Español de Chile", "es-cl"),
            CustomerLanguageModel("Spanish (Colombia)", "Español de Colombia", "es-co"),
            CustomerLanguageModel("Spanish (Costa Rica)", "Español de Costa Rica", "es-cr"),
            CustomerLanguageModel("Spanish (Guatemala)", "Español de Guatemala", "es-gt"),
            CustomerLanguageModel("Spanish (Mexico)", "Español de México", "es-mx"),
            CustomerLanguageModel("Spanish (Peru)", "Español de Perú", "es-pe"),
            CustomerLanguageModel("Spanish (Puerto Rico)", "Español de Puerto Rico", "es-pr"),
            CustomerLanguageModel("Spanish (Spain)", "Español", "es"),
            CustomerLanguageModel("Spanish (Uruguay)", "Español de Uruguay", "es-uy"),
            CustomerLanguageModel("Spanish (Venezuela)", "Español de Venezuela", "es-ve"),
            CustomerLanguageModel("Swedish", "Svenska", "sv-se"),
            CustomerLanguageModel("Swiss German", "Schwyzerdütsch", "gsw"),
            CustomerLanguageModel("Thai", "ไทย", "th-th"),
            CustomerLanguageModel("Turkish", "Türkçe", "tr-tr"),
            CustomerLanguageModel("Vietnamese", "Tiếng Việt", "vi-vi")
        )
    }

    /**
     * BaseFragment is given the same SplashViewModel class that GettingStartedFragment uses.
     */
    override fun getViewModel(): Class<SplashViewModel> = SplashViewModel::class.java
}
