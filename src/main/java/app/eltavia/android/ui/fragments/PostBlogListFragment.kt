/*
 * Shows blog posts in a grid or list and lets the user sort, filter and search them from the title
 * bar. onViewCreated reads the stored settings and the fragment arguments to choose the view style
 * and title, and to decide whether the list is limited to preset categories, tags or a search
 * term. It then calls getPostDataSort, which builds a query map, hands it to the view model and
 * collects its listData flow into the post view. Sort and filter choices come back through the
 * activity-scoped FilterViewModel and are applied only after onSortingClicked or onFilterClicked
 * has set the matching flag. Posts passed to loadPostList are kept by id, so a tapped item can be
 * handed to the detail screen.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.eltavia.android.R
import app.eltavia.android.ads.AdClassView
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.databinding.FragmentPostBlogListBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.models.FilterModel
import app.eltavia.android.network.models.ValueListFilter
import app.eltavia.android.network.response.GetAllPagesResponseList
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.listener.PostPagingListener
import app.eltavia.android.ui.viewmodel.FilterViewModel
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.obvomex.baselibrary.custompost.AMSPostListListener
import com.obvomex.baselibrary.custompost.AMSPostListValue
import com.obvomex.baselibrary.custompost.AMSPostListView
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.titlebar.AMSTitleBarListener
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PostBlogListFragment : BaseFragment<SplashViewModel, FragmentPostBlogListBinding, SplashRepository>(),
    AMSTitleBarListener, PostPagingListener, AMSPostListListener {
    /**
     * When true, the category, tag and search arguments are not read, so the list starts without
     * preset limits.
     */
    private var allPostsBool = false

    /**
     * Category ids that actually go into the query as filter[category]. They come either from the
     * arguments or from the latest filter result.
     */
    private var categoryArrayList: ArrayList<String>? = null
    private var fromSearch = false
    /**
     * Set when the screen opened for preset categories. A later filter result then replaces only
     * the tag list and keeps these categories. isTags works the same way for tags.
     */
    private var isCategory = false
    /**
     * The applyFilter observer acts only while this is set, so a value it receives without a
     * preceding filter click is ignored.
     */
    private var isFilterClicked = false
    /**
     * Passed to updateData. It becomes true after the first sort or filter result and is never
     * cleared here.
     */
    private var isRefresh = false
    private var isSortClicked = false

    private var isTags = false
    private var postGridView: AMSPostListView? = null

    private var tagsArrayList: ArrayList<String>? = null
    private var token: String? = null
    private val filterViewModel: FilterViewModel by activityViewModels()
    /**
     * Maps post id to the full response. loadPostList fills it and each getPostDataSort empties
     * it.
     */
    private var postList = hashMapOf<String, GetAllPagesResponseList>()

    private var isGrid: Boolean = true
    private var titleHeading: String? = "Blogs"
    /**
     * Ids the user picked in the filter screen. onFilterClicked passes them back so the filter
     * screen opens with them selected.
     */
    private var categoryIdList: ArrayList<String> = arrayListOf()
    private var tagsIdList: ArrayList<String> = arrayListOf()
    /**
     * The default DESC is sent as "desc".
     */
    private var sortingValue = APIData.SORTING.DESC
    private var searchValue: String? = ""
    /**
     * One map is reused for every query. Each key is overwritten on every call, so no value from
     * an earlier query remains.
     */
    private var queryData: HashMap<String, String> = hashMapOf()
    /**
     * Serialized into FilterFragment's arguments each time the filter is opened.
     */
    private var valueModelFilter = ValueListFilter()
    // The collectors of the current query, cancelled when the query is rebuilt.
    private var gridJob: Job? = null
    private var listJob: Job? = null
    /**
     * Tells BaseFragment which view model class to use.
     */
    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentPostBlogListBinding {
        // Not attached here, because the fragment manager adds the returned root view to the
        // container.
        return FragmentPostBlogListBinding.inflate(inflater, container, false)
    }

    override fun getFragmentRepository(): SplashRepository {
        // The repository wraps the ApiInterface built by the base fragment's remoteDataSource.
        return SplashRepository(remoteDataSource.buildApi(ApiInterface::class.java))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val arguments = this.arguments
        postList = HashMap()
        postGridView = binding.postView
        postGridView?.setListener(this)
        val settingsData = APIData.getInstance().getSettingsData(requireContext())
        if (settingsData != null && settingsData.post_settings != null) {
            // Copies the publish-date setting into the shared APIData instance, where other code
            // reads it.
            APIData.getInstance().showPublishDateListing =
                settingsData.post_settings!!.showPublishDateListing
            AMSUtils.showLogs("Show Date --- ${settingsData.post_settings?.showPublishDateListing}")
            if (settingsData.post_settings?.postsViewStyle != null) {
                // The comparison is case-sensitive. "grid" gives a grid, while "Grid" or "list"
                // gives a list. With no style set, isGrid keeps its default of true.
                isGrid = settingsData.post_settings?.postsViewStyle.equals("grid", false)
            }
            if (settingsData.post_settings?.enablePostSearch != null) {
                // The search button is added only when enablePostSearch is exactly 1.
                if (settingsData.post_settings?.enablePostSearch == 1) {
                    binding.titleBarPosts.setRightButton(AMSTitleBar.RightButtonType.SEARCH)
                }
            }
        }

        // Each argument is read in its own try block, so one bad value does not stop the others
        // from loading.
        try {
            if (arguments != null && arguments?.containsKey(API.ALL_POSTS) == true) {
                allPostsBool = arguments?.getBoolean(API.ALL_POSTS) == true
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
            allPostsBool = false
        }

        try {
            if (arguments != null && arguments?.containsKey(API.POST_TITLE) == true) {
                titleHeading = arguments?.getString(API.POST_TITLE)
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }


        if (!allPostsBool) {
            try {
                if (arguments != null && arguments?.containsKey(API.CATEGORY_ID) == true) {
                    categoryArrayList = arguments?.getStringArrayList(API.CATEGORY_ID)
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }

            try {
                if (arguments != null && arguments?.containsKey(API.TAG_ID) == true) {
                    tagsArrayList = arguments?.getStringArrayList(API.TAG_ID)
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }

            try {
                if (arguments != null && arguments?.containsKey(API.FROM_SEARCH) == true) {
                    fromSearch = arguments?.getBoolean(API.FROM_SEARCH) == true
                }
                if (arguments != null && arguments?.containsKey(API.SEARCH_VALUE) == true) {
                    searchValue = arguments?.getString(API.SEARCH_VALUE)
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }

            // Categories take precedence over tags, and tags over search. If both lists are given,
            // only isCategory is set, but the tag ids stay in tagsArrayList and are still sent in
            // the query.
            if (!categoryArrayList.isNullOrEmpty()) {
                isCategory = true
                valueModelFilter.fromCategory = isCategory
            } else if (!tagsArrayList.isNullOrEmpty()) {
                isTags = true
                valueModelFilter.fromTags = isTags
            } else if (fromSearch) {
                // A list opened from search drops the search button.
                binding.titleBarPosts.setRightButton(AMSTitleBar.RightButtonType.NONE)
            }
        }

        // Registered before the first query so the view model's callbacks reach this fragment.
        viewModel.setPageListener(this)
        // Must run before getPostDataSort, which clears and fills this view.
        postGridView?.createPostList(isGrid, true)
        getPostDataSort()
        binding.titleBarPosts.setTitleBarHeading(titleHeading!!)
        binding.titleBarPosts.setTitleBarListener(this)


        if (arguments != null) {
            try {
                // The left button changes only when the screen was opened from bottom navigation.
                // It shows a menu when HomeActivity reports the menu as enabled, and nothing
                // otherwise.
                if (arguments?.containsKey(API.FROM_BOTTOM) == true && arguments?.getBoolean(API.FROM_BOTTOM)!!) {
                    if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                        binding.titleBarPosts.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                    } else {
                        binding.titleBarPosts.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }

        filterViewModel.applyFilter.observe(viewLifecycleOwner) { applyData: FilterModel? ->
            if (applyData != null) {
                if (isFilterClicked) {
                    isRefresh = true
                    val catList = applyData.filterCategoryPostHashList
                    val tagList = applyData.filterTagPostHashList

                    // The selected filter icon is shown when either list is non-empty. The checks
                    // after the merge may reset it.
                    if (catList != null && catList.size > 0) {
                        categoryIdList = catList
                        postGridView?.updateFilterIcon(R.drawable.menu_filter_select)
                    } else {
                        categoryIdList = arrayListOf()
                    }

                    if (tagList != null && tagList.size > 0) {
                        tagsIdList = tagList
                        postGridView?.updateFilterIcon(R.drawable.menu_filter_select)
                    } else {
                        tagsIdList = arrayListOf()
                    }

                    // A preset list is never replaced. For example, if the screen opened for
                    // category "5" and the user picks tags "9" and "12", the query uses
                    // filter[category]=5 and filter[post_tag]=9,12. Any categories the user picked
                    // stay only in categoryIdList.
                    if (isCategory) {
                        tagsArrayList = tagsIdList
                    } else if (isTags) {
                        categoryArrayList = categoryIdList
                    } else {
                        categoryArrayList = categoryIdList
                        tagsArrayList = tagsIdList
                    }

                    // The plain icon returns when nothing user-chosen remains. An example is a
                    // tag-preset screen whose category list is empty: its tags came from the
                    // arguments, not from the user.
                    if ((categoryArrayList.isNullOrEmpty() && tagsArrayList.isNullOrEmpty())) {
                        postGridView?.updateFilterIcon(R.drawable.menu_filter)
                    } else if (categoryArrayList.isNullOrEmpty() && isTags) {
                        postGridView?.updateFilterIcon(R.drawable.menu_filter)
                    } else if (tagsArrayList.isNullOrEmpty() && isCategory) {
                        postGridView?.updateFilterIcon(R.drawable.menu_filter)
                    }

                    getPostDataSort()
                    // Cleared after the reload so that later values are ignored until the next
                    // filter click.
                    isFilterClicked = false
                }
            } else {
                // A null result means the filter was cleared. The icon is reset and the user-chosen
                // ids are dropped, as for an empty result, before the list reloads.
                if (isFilterClicked) {
                    postGridView?.updateFilterIcon(R.drawable.menu_filter)
                    categoryIdList = arrayListOf()
                    tagsIdList = arrayListOf()
                    // The preset list, if any, is kept, so the screen stays limited to it.
                    if (!isCategory) categoryArrayList = categoryIdList
                    if (!isTags) tagsArrayList = tagsIdList
                    getPostDataSort()
                }
                // Cleared even without a preceding click, so a stray null value does not leave the
                // flag set.
                isFilterClicked = false
            }
        }

        filterViewModel.latestSort.observe(viewLifecycleOwner) { sortValue ->
            if (isSortClicked) {
                isRefresh = true
                AMSUtils.showLogs("Latest Sort Called")
                sortingValue = sortValue
                getPostDataSort()
                isSortClicked = false
                postGridView?.updateSortIcon(R.drawable.menu_sort_select)
            }
        }

        // Banner ad for the blog list page
        if (settingsData != null) {
            try {
                // An ad is set up only when the toggle is non-zero and the first ad entry has a
                // non-empty unit id. Only that first entry is used, and any exception is logged
                // and skips the ad.
                if (settingsData.app_monetization?.android?.blogListsPageToggle != null) {
                    if (settingsData.app_monetization?.android?.blogListsPageToggle != 0) {
                        if (settingsData.app_monetization?.android?.blogListsPageAds != null) {
                            if (settingsData.app_monetization?.android?.blogListsPageAds?.size!! > 0) {
                                if (!settingsData.app_monetization?.android?.blogListsPageAds?.get(0)?.ad_unit_id.isNullOrEmpty()) {
                                    val bannerDataa =
                                        settingsData.app_monetization?.android?.blogListsPageAds?.get(
                                            0
                                        )
                                    val adId = bannerDataa?.ad_unit_id!!
                                    val adPosition = bannerDataa.ad_position!!
                                    val topAdView = postGridView!!.topAdView
                                    val bottomAdView = postGridView!!.bottomAdView
                                    AdClassView().AdInitalize(
                                        requireContext(),
                                        adId,
                                        adPosition,
                                        topAdView,
                                        bottomAdView
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }
    }

    /**
     * Offline, it only shows the no-internet state and leaves the current list as it is. Online,
     * the list is cleared before the token check, so an empty stored token leaves the list empty
     * with no request made.
     */
    private fun getPostDataSort() {
        if (AMSUtils.checkForInternet(requireContext())) {
            postList = hashMapOf()
            postGridView!!.updateData(isRefresh)
            token = CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())!!

            if (token!!.isNotEmpty()) {
                // Covers all three SORTING values and maps each one to the API's sorting string.
                val sortingVal = when (sortingValue) {
                    APIData.SORTING.DESC -> "desc"
                    APIData.SORTING.ASC -> "asc"
                    APIData.SORTING.FEATURE -> "featured"
                }

                // Joins the ids with commas. For example, ["3","7","12"] becomes "3,7,12", and a
                // null or empty list gives "".
                var catList = ""
                if (categoryArrayList != null && categoryArrayList!!.size > 0) {
                    for (i in categoryArrayList!!.indices) {
                        catList = if (i == 0) {
                            categoryArrayList!![i]
                        } else {
                            "$catList,${categoryArrayList!![i]}"
                        }
                    }
                }

                var tagList = ""
                if (tagsArrayList != null && tagsArrayList!!.size > 0) {
                    for (i in tagsArrayList!!.indices) {
                        tagList = if (i == 0) {
                            tagsArrayList!![i]
                        } else {
                            "$tagList,${tagsArrayList!![i]}"
                        }
                    }
                }

                queryData["sorting"] = sortingVal
                queryData["search"] = searchValue!!
                queryData["limit"] = API.POST_LIMIT.toString()
                // Every rebuilt query starts again at the first page, POST_LIMIT items long.
                queryData["skip"] = "0"
                queryData["filter[category]"] = catList
                queryData["filter[post_tag]"] = tagList
                viewModel.setQueryMap(queryData)
                // Clears any post id held in the shared APIData instance before the new list
                // loads.
                APIData.getInstance().postID = ""
                // The grid and the list view each collect the same listData flow, one collector
                // per view, replacing those of the previous query; they end with the view.
                gridJob?.cancel()
                listJob?.cancel()
                gridJob = viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.listData.collect {
                        postGridView!!.updateGridView(it)
                    }
                }
                listJob = viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.listData.collect {
                        postGridView!!.updateListView(it)
                    }
                }
            }
        } else {
            showNoInternet()

        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        // Delegates to the base fragment's left-button handling.
        leftButtonHandle(leftButton, this)
    }

    override fun onRightButtonClick(rightButton: AMSTitleBar.RightButtonType) {
        // Only the search button is handled here. It opens PostSearchFragment marked as coming
        // from search, and the base class receives every button first.
        super.onRightButtonClick(rightButton)
        if (rightButton == AMSTitleBar.RightButtonType.SEARCH) {
            val fragment = PostSearchFragment()
            val bundle = Bundle()
            bundle.putBoolean(API.FROM_SEARCH, true)
            fragment.arguments = bundle
            addFragment(fragment)
        }
    }

    override fun onFilterClicked() {
        // Set before the filter screen opens, so the next applyFilter value is applied.
        isFilterClicked = true

        val fragment = FilterFragment()
        val bundle = Bundle()
        // Empty lists are left out, so the filter screen then opens with nothing preselected.
        if (categoryIdList.size > 0) {
            bundle.putStringArrayList(API.CATEGORY_ID, categoryIdList)
        }
        if (tagsIdList.size > 0) {
            bundle.putStringArrayList(API.TAG_ID, tagsIdList)
        }
        // Carries the fromCategory/fromTags flags and the category and tag lists gathered by
        // loadCategoryandTags.
        bundle.putSerializable(API.FILTER_DETAILS, valueModelFilter)
        fragment.arguments = bundle
        addFragment(fragment)
    }

    override fun onItemClickedPageDetail(item: AMSPostListValue) {
        try {
            val fragment = PageDetailFragment()
            val bundle = Bundle()
            var mainHashMap = APIData.getInstance().postListHash
            // The post comes from the responses kept by loadPostList. When the id is not there,
            // the shared map is left as it was and only the id is passed on.
            val post = postList[item.itemId]
            if (mainHashMap.size == 0) {
                mainHashMap = hashMapOf()
            }
            if (post != null) {
                mainHashMap[item.itemId!!] = post
            }

            // Stored in the shared APIData instance under the item id, which the detail screen
            // receives as POST_ID.
            APIData.getInstance().postListHash = mainHashMap
            bundle.putString(API.POST_ID, item.itemId)
            bundle.putBoolean(API.FROM_POST, true)
            fragment.arguments = bundle
            addFragment(fragment)

        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    override fun getPostResponse() {

    }

    override fun getAdapterType(isProductList: Boolean) {

    }

    /**
     * Builds the query again from the sort and filters shown as chosen, even those chosen while
     * offline, and reloads from the first page.
     */
    override fun onRefreshButtonClick() {
        getPostDataSort()
    }

    override fun onSortingClicked() {
        // Set before the sort screen opens, so the next latestSort value is applied.
        isSortClicked = true

        val fragment = PostSortFragment()
        val bundle = Bundle()
        // Passes the current sort so the sort screen opens with it.
        bundle.putSerializable(API.SORTING, sortingValue)
        fragment.arguments = bundle
        addFragment(fragment)
    }

    override fun loadCategoryandTags(valueList: ValueListFilter) {

        // Only the two lists are copied. The fromCategory and fromTags flags set in onViewCreated
        // are kept.
        valueModelFilter.categoriesList = valueList.categoriesList
        valueModelFilter.tagList = valueList.tagList

    }

    override fun loadPostList(item: GetAllPagesResponseList) {
        // Items without an id are skipped. A repeated id replaces the earlier entry.
        item.id?.let { postList[it] = item }
    }

    override fun showTimeOut() {
        binding.postView.showTimeOut()
    }

    private fun showNoInternet() {
        // Calls showTimeOut with true to mark the no-internet case, while showTimeOut above calls
        // it without an argument.
        binding.postView.showTimeOut(true)
    }
}
