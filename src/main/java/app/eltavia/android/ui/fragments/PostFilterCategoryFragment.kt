/*
 * Shows a checklist of post categories for filtering and sends the ticked category ids back to the
 * activity-scoped FilterViewModel when the left title-bar button is pressed. The category list
 * comes from the ValueListFilter passed in the arguments, or, when that list is empty, from a
 * network call made with the stored token. Each load goes through loadData, which fills the id
 * lookup map used by onItemListClick. That method keeps the selection map current, and
 * onLeftButtonClick publishes its keys. The clear button empties the selection and redraws the
 * list with nothing preselected.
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
import app.eltavia.android.databinding.FragmentPostFilterCategoryBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.Resource
import app.eltavia.android.network.models.ValueListFilter
import app.eltavia.android.network.response.Categories
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.viewmodel.FilterViewModel
import app.eltavia.android.ui.viewmodel.SplashViewModel

import com.obvomex.baselibrary.posts.AMSFilterModel
import com.obvomex.baselibrary.posts.AMSFilterSubListListener
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PostFilterCategoryFragment : BaseFragment<SplashViewModel, FragmentPostFilterCategoryBinding, SplashRepository>(),
    AMSTitleBarListener, AMSFilterSubListListener {

    private val filterViewModel: FilterViewModel by activityViewModels()
    /**
     * Current selection, keyed by category id; ids from the arguments start out mapped to empty
     * Categories objects until the user ticks them again.
     */
    private var categoryList: HashMap<String, Categories> = HashMap()
    /**
     * Every loaded category that has an id, keyed by id, so a click can be matched to its full
     * Categories object.
     */
    private var categoryMainList: HashMap<String, Categories> = HashMap()
    /**
     * Ids given to the list view as preselected; after onLeftButtonClick it holds the published
     * selection.
     */
    private var categoryArrayList = ArrayList<String>()
    /**
     * Last loaded category list, kept so that clearing can redraw the list without a new request.
     */
    private var catListFromResp: List<Categories>? = null
    private var valueModelFilter: ValueListFilter = ValueListFilter()

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPostFilterCategoryBinding {
        return FragmentPostFilterCategoryBinding.inflate(inflater, container, false)
    }

    override fun getFragmentRepository(): SplashRepository {
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Preselected ids are only put in as keys; each value stays an empty Categories until the
        // item is ticked again.
        arguments?.let {
            try {
                if (it.containsKey(API.CATEGORY_ID)) {
                    categoryArrayList = it.getStringArrayList(API.CATEGORY_ID)!!

                    categoryList = HashMap()
                    for (i in categoryArrayList!!.indices) {
                        categoryList[categoryArrayList!![i]] = Categories()
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }


        try {
            arguments?.let {
                if (it.containsKey(API.FILTER_DETAILS)) {
                    // From Android 13 (Tiramisu) on, the typed getSerializable overload is used,
                    // and older versions fall back to a cast; a missing or mistyped value is
                    // caught and logged, and the default ValueListFilter is kept.
                    valueModelFilter =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                            it.getSerializable(
                                API.FILTER_DETAILS,
                                ValueListFilter::class.java
                            )!!
                        else
                            it.getSerializable(API.FILTER_DETAILS) as ValueListFilter
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        binding.titleBarFilterCat.setTitleBarListener(this)
        binding.titleBarFilterCat.setTitleBarHeading("Categories")
        binding.titleBarFilterCat.setRightButton(AMSTitleBar.RightButtonType.CLEAR)
        binding.categoryItems.setFilterListener(this)
        if (valueModelFilter.categoriesList.isNotEmpty()) {
            AMSUtils.showLogs("From Filter post")

            // Only id and name are copied from the filter's categories into new Categories
            // objects.
            val tempList = valueModelFilter.categoriesList

            val pageitemsList: MutableList<Categories> = mutableListOf()
            for (pagesValue in tempList) {
                val itemKey = Categories()
                itemKey.id = pagesValue.id
                itemKey.name = pagesValue.name
                pageitemsList.add(itemKey)
            }
            catListFromResp = pageitemsList
        }
        if (catListFromResp?.isNotEmpty() == true) {
            loadData(catListFromResp as MutableList<Categories>)
        } else {
            // The request is only made when the "masterToken" preference is neither empty nor "0";
            // otherwise nothing is loaded and the list stays empty.
            val bearerToken =
                CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())
            if (bearerToken.isNotEmpty() && bearerToken != "0") {
                viewModel.getAllCategories(bearerToken)
                binding.progressBar.visibility = View.VISIBLE
                viewModel.getAllCategories.observe(viewLifecycleOwner) {
                    when (it) {
                        is Resource.Success -> {
                            // The response is saved to the "getCategory" preference as JSON and
                            // then parsed again from that same string, so the stored copy and the
                            // shown list match.
                            val saveCategories = Gson().toJson(it.value)
                            CMSSharePreferences.saveStringSharedPreferences(
                                saveCategories,
                                "getCategory",
                                requireContext()
                            )
                            getPageResponseList(saveCategories)
                        }
                        is Resource.Failure -> {
                            // Any state other than Success shows the error screen, and the
                            // progress bar is hidden after each state the LiveData sends.
                            ViewUtils.showErrorScreen(
                                this,
                                "Please try again later!",
                                requireActivity()
                            )
                        }
                        else -> ViewUtils.showErrorScreen(
                            this,
                            "Please try again later!",
                            requireActivity()
                        )
                    }
                    binding.progressBar.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Parses a JSON array of categories, keeps it in catListFromResp for later clearing and draws
     * it; parse errors are logged and leave the list as it was.
     */
    private fun getPageResponseList(pagesValue: String) {
        try {
            val gson = Gson()
            val categoriesType = object : TypeToken<Collection<Categories?>?>() {}.type
            val tempList = gson.fromJson<Collection<Categories?>>(pagesValue, categoriesType)
            catListFromResp = tempList.toList() as List<Categories>?
            AMSUtils.showLogs("${catListFromResp?.size}e")

            loadData(tempList as MutableList<Categories>)

        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }


    override fun onSearchBarClicked() {
        super.onSearchBarClicked()
    }

    override fun onSearchFinished(searchText: String?) {
        super.onSearchFinished(searchText)
    }

    override fun onSearchClearClicked() {
        super.onSearchClearClicked()
    }

    /**
     * Publishes only the ids of the current selection, in the map's key order, before
     * leftButtonHandle runs.
     */
    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        categoryArrayList = ArrayList()
        categoryArrayList.addAll(categoryList.keys)
        filterViewModel.categoriesList(categoryArrayList)
        leftButtonHandle(leftButton, this)
    }

    /**
     * Builds the view models in input order, while only items with a non-null id go into
     * categoryMainList. An item with a null id is still shown, but clicks on it change nothing.
     * For example, input [{id "3"}, {id null}] shows two rows, and the map holds only key "3".
     */
    private fun loadData(tempList: MutableList<Categories>) {
        try {
            val orderedCatList: MutableList<AMSFilterModel> = mutableListOf()
            val unorderedCatList: HashMap<String, Categories> = HashMap()
            for (pagesValue in tempList) {
                if (pagesValue.id != null) {
                    unorderedCatList[pagesValue.id!!] = pagesValue
                }
                val itemKey = AMSFilterModel()
                itemKey.setItemId(pagesValue.id)
                itemKey.setItemName(pagesValue.name)
                orderedCatList.add(itemKey)
            }
            categoryMainList = unorderedCatList
            // The view gets categoryArrayList as its preselected ids, which is empty after a
            // clear.
            binding.categoryItems.loadData(orderedCatList, categoryArrayList!!)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    /**
     * Resets both the id list and the selection map before redrawing, so every row shows as
     * unticked. When nothing has been loaded, the selection is still emptied, but the list is not
     * redrawn.
     */
    private fun getClearStoredFilter() {
        categoryArrayList = ArrayList()
        categoryList = HashMap()
        if (catListFromResp?.isNotEmpty() == true) {
            loadData(catListFromResp as MutableList<Categories>)
        }
    }

    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        super.onRightButtonClick(rightButton)
        getClearStoredFilter()
    }

    /**
     * Ticking stores the full Categories from categoryMainList under the item id, and unticking
     * removes it. Ids not found in categoryMainList are ignored. For example, a preselected id "5"
     * first maps to an empty Categories; ticking it stores the loaded category, and unticking
     * drops key "5" so it is not published.
     */
    override fun onItemListClick(item: AMSFilterModel, isChecked: Boolean) {
        AMSUtils.showLogs("Inside Categories on click ${categoryList.size}")
        try {
            if (categoryList == null) {
                categoryList = HashMap()
            }

            if (item.getItemId() != null) {
                val listKey = item.getItemId()
                if (categoryMainList.containsKey(listKey)) {
                    val currentItem = categoryMainList[listKey]

                    if (isChecked) {
                        categoryList[listKey!!] = currentItem!!
                    } else {
                        if (categoryList.containsKey(listKey)) {
                            categoryList.remove(listKey)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }
}
