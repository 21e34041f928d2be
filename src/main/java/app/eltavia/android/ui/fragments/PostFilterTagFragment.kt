/*
 * Shows a checkable list of tags for filtering posts and hands the chosen tag ids to the
 * activity-scoped FilterViewModel when the left title-bar button is pressed. Ids already chosen
 * arrive in the TAG_ID argument. The list itself comes from the FILTER_DETAILS argument when it
 * has tags; otherwise it is fetched through SplashViewModel with the stored master token. loadData
 * indexes the tags by id into tagsMainList and fills the list view, checks and unchecks edit
 * tagsList, and the clear button empties the selection and redraws the list.
 */
package app.eltavia.android.ui.fragments

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.base.utils.ViewUtils
import app.eltavia.android.databinding.FragmentPostFilterTagBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.Resource
import app.eltavia.android.network.models.ValueListFilter
import app.eltavia.android.network.response.Tags
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.viewmodel.FilterViewModel
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.obvomex.baselibrary.posts.AMSFilterModel
import com.obvomex.baselibrary.posts.AMSFilterSubListListener
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PostFilterTagFragment :
    BaseFragment<SplashViewModel, FragmentPostFilterTagBinding, SplashRepository>(),
    AMSTitleBarListener, AMSFilterSubListListener {

    private val filterViewModel: FilterViewModel by activityViewModels()
    /**
     * Current selection keyed by tag id; only its keys are published. Entries restored from
     * arguments hold empty Tags() values.
     */
    private var tagsList: HashMap<String, Tags> = HashMap()
    /**
     * Every loaded tag by id, filled by loadData; clicks on ids missing here are ignored.
     */
    private var tagsMainList: HashMap<String, Tags> = HashMap()
    /**
     * Ids shown as pre-checked when the list is loaded; rebuilt from tagsList keys on the left
     * button and emptied on clear.
     */
    private var tagsArrayList: ArrayList<String> = ArrayList()
    /**
     * Last full tag list, kept so the clear action can redraw without fetching again.
     */
    private var tagListFromResp: MutableList<Tags>? = null
    private var valueModelFilter: ValueListFilter = ValueListFilter()

    override fun getViewModel() = SplashViewModel::class.java

    override fun getFragmentBinding(
        inflater: LayoutInflater, container: ViewGroup?,
    ) = FragmentPostFilterTagBinding.inflate(inflater, container, false)


    override fun getFragmentRepository() =
        SplashRepository((remoteDataSource.buildApi(ApiInterface::class.java))
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        arguments?.let {
            try {
                if (it.containsKey(API.TAG_ID)) {
                    // If the key holds null, the cast throws and the catch below leaves the
                    // selection empty.
                    tagsArrayList = it.getStringArrayList(API.TAG_ID) as ArrayList<String>
                    tagsList = HashMap()

                    tagsArrayList.forEach { value ->
                        tagsList[value] = Tags()
                    }
                }

            } catch (ex: Exception) {
                AMSUtils.showException(ex)
            }
        }

        try {
            arguments?.let {
                if (it.containsKey(API.FILTER_DETAILS)) {
                    // API 33 and up uses the typed getSerializable; older versions use the untyped
                    // form and a cast.
                    valueModelFilter = if (Build.VERSION.SDK_INT >= 33) {
                        it.getSerializable(
                            API.FILTER_DETAILS,
                            ValueListFilter::class.java
                        ) as ValueListFilter
                    } else {
                        it.getSerializable(API.FILTER_DETAILS) as ValueListFilter
                    }
                }
            }
        } catch (ex: Exception) {
            AMSUtils.showException(ex)
        }

        filterViewModel.tagsList.observe(viewLifecycleOwner) {
            AMSUtils.showLogs("${it.size}size of the cat")
        }
        binding.titleBarFilterCat.let {
            it.titleBarListener = this
            it.titleBarHeading = "Tags"
            it.rightButton = AMSTitleBar.RightButtonType.CLEAR
        }

        binding.categoryItems.filterListener = this


        // Only id and name are copied from the filter details into each Tags.
        if (valueModelFilter.tagList.isNotEmpty()) {
            tagListFromResp =
                valueModelFilter.tagList.map { val tags = Tags(); tags.id = it.id; tags.name = it.name; tags }.toMutableList()

        }
        if (!tagListFromResp.isNullOrEmpty()) {
            loadData(tagListFromResp!!)
        } else {
            val masterToken = CMSSharePreferences.getStringSharedPreferences(
                "masterToken", requireContext()
            )

            // A fetch starts only when a token is stored and is not "0"; otherwise no request is
            // made and the progress bar stays hidden.
            if (masterToken?.isNotEmpty() == true && masterToken != "0") {
                viewModel.getAllTags(auth = masterToken)
                binding.progressBar.visibility = View.VISIBLE
            }

            // The observer is registered even when no fetch was started.
            viewModel.getAllTags.observe(viewLifecycleOwner) {
                when (it) {
                    is Resource.Success ->
                        Gson().toJson(it.value).apply {
                            CMSSharePreferences.saveStringSharedPreferences(
                                this,
                                "getTags",
                                requireContext()
                            )
                            this@PostFilterTagFragment.getPageResponseList(this)
                        }

                    is Resource.Failure -> ViewUtils.showErrorScreen(
                        this,
                        "Please try again later!",
                        requireActivity()
                    )

                    else -> ViewUtils.showErrorScreen(
                        this,
                        "Please try again later!",
                        requireActivity()
                    )
                }
                // Runs after every result, success or failure.
                binding.progressBar.visibility = View.GONE

            }

        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {

        // For example, checking ids "3" and "7" and then pressing back publishes both, in HashMap
        // key order.
        val keys: Set<String> = tagsList.keys
        tagsArrayList = arrayListOf()
        tagsArrayList.addAll(keys)

        filterViewModel.tagsList(tagsArrayList)
        // The ids are published before the left-button handling runs.
        super.leftButtonHandle(leftButton, this@PostFilterTagFragment)
    }

    private fun loadData(tagsList: MutableList<Tags>) {
        try {
            val map = HashMap<String, Tags>()
            // Tags with a null id stay out of the map but still appear in the list.
            tagsList.forEach { tag ->
                tag.id?.let { id -> map[id] = tag }
            }
            val filterList = tagsList.map {
                val filterModel = AMSFilterModel()
                filterModel.itemId = it.id
                filterModel.itemName = it.name
                filterModel
            }
            tagsMainList = map

            // tagsArrayList decides which rows start checked.
            binding.categoryItems.loadData(filterList, tagsArrayList)
        } catch (ex: Exception) {
            AMSUtils.showException(ex)
        }
    }

    /**
     * Parses the stored tags JSON and loads it into the filter list
     */
    private fun getPageResponseList(pagesValue: String) {
        try {
            val resp: MutableList<Tags> =
                Gson().fromJson(pagesValue, object : TypeToken<MutableList<Tags?>?>() {}.type)
            // Stores a separate copy of the parsed list for later reloads.
            tagListFromResp = resp.toList().toMutableList()
            AMSUtils.showLogs("${resp.size}e")
            loadData(resp)
        } catch (ex: Exception) {
            AMSUtils.showException(ex)
        }
    }

    private fun getClearStoredFilter() {
        // Both selection holders are reset before the reload, so the list is redrawn with no rows
        // checked.
        tagsArrayList = arrayListOf()
        tagsList = HashMap()

        if (!tagListFromResp.isNullOrEmpty()) {
            loadData(tagListFromResp!!)
        }
    }

    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        super.onRightButtonClick(rightButton)
        getClearStoredFilter()
    }


    override fun onItemListClick(item: AMSFilterModel, isChecked: Boolean) {
        AMSUtils.showLogs("Inside Tags on click ${tagsList.size}")
        try {
            if (tagsList == null) tagsList = HashMap()
            val key: String? = item.itemId
            if (key == null) return
            // For example, checking a loaded id "5" stores its Tags in tagsList, and unchecking it
            // removes the entry.
            if (tagsMainList!!.containsKey(key)) {
                val value: Tags? = tagsMainList!![key]
                if (isChecked) {
                    tagsList!![key] = value!!
                } else if (tagsList!!.containsKey(key)) {
                    tagsList!!.remove(key)
                }
            }
        } catch (ex: Exception) {
            AMSUtils.showException(ex)
        }
    }

}
