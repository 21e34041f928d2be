/*
 * Shows a category tree in a custom page list, either fetched from the server or handed down from
 * a parent screen. On a top-level open it reads the master token and requests all categories
 * through the view model. On success it caches the JSON in shared preferences and rebuilds the
 * tree: each category is filed by its level, children are attached to parents from the deepest
 * level up, and the sorted level-0 pages are shown. Tapping an arrow stores the item's children in
 * the APIData singleton and opens another instance flagged with FROM_CATEGORY, which reads that
 * list back instead of fetching, so the list must be set before the new fragment's view is
 * created. Tapping an item opens the post list for that category.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.databinding.FragmentPostCategoryBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.Resource
import app.eltavia.android.network.response.Categories
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel
import com.obvomex.baselibrary.custompages.AMSCustomCategotyListener
import com.obvomex.baselibrary.custompages.AMSPageListValue
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Acts as its own page listener, so arrow, item, left-button and refresh events from
 * custAllPagesView come back to the overrides below.
 */
class PostCategoryFragment :
    BaseFragment<SplashViewModel, FragmentPostCategoryBinding, SplashRepository>(),
    AMSCustomCategotyListener {

    /**
     * Read from the masterToken preference only on a top-level open; refresh reuses this value.
     */
    var token: String? = null
    /**
     * Subcategory pages taken from APIData when this fragment is opened as a child screen.
     */
    private var categoryValueForward: List<AMSPageListValue>? = null
    /**
     * Every parsed category keyed by its id, rebuilt on each successful fetch.
     */
    private var pageListMain = HashMap<String, Categories>()
    /**
     * Flat list of every page created, in input order, whatever its level.
     */
    private var pageList = mutableListOf<AMSPageListValue>()
    private var levelList = mutableListOf<AMSPageListValue>()
    /**
     * Maps a level number to a map of category id to page; getLevelPage builds it, attachToParents
     * links it, and its level-0 entry becomes the shown list.
     */
    private var levelPageList = HashMap<Int, HashMap<String, AMSPageListValue>>()

    override fun getViewModel() = SplashViewModel::class.java
    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = FragmentPostCategoryBinding.inflate(inflater, container, false)

    override fun getFragmentRepository() = SplashRepository(
        remoteDataSource.buildApi(
            ApiInterface::class.java
        )
    )


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var fromSub = false
        val arg = arguments
        binding.custAllPagesView.pageListener = this
        try {
            // Defaults the heading, then replaces it with POST_TITLE when that argument is present
            // and non-null.
            binding.custAllPagesView.titleHeading = "Category"
            if (arg != null && arg.containsKey(API.POST_TITLE)) {
                val title = arg.getString(API.POST_TITLE)
                if (title != null)
                    binding.custAllPagesView.titleHeading = title
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
        try {

            // A child screen shows the list its parent left in APIData; fromSub stays true, so the
            // token read, network call and observer below are all skipped.
            if (arg != null && arg.containsKey(API.FROM_CATEGORY)) {
                fromSub = arg.getBoolean(API.FROM_CATEGORY)
                val title = arg.getString("categoryTitle")
                if (fromSub) {
                    categoryValueForward = APIData.getInstance().subCategoryList
                    binding.custAllPagesView.createPageList(categoryValueForward)
                    binding.custAllPagesView.pageListener = this
                    binding.custAllPagesView.titleHeading = title!!
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
        if (!fromSub) {

            token = CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())
            // An empty token or the value "0" is treated as no token, so no request is made; the
            // observer is still attached, and the list stays idle until a refresh.
            if (token!!.isNotEmpty() && token != "0") {
                binding.progressBar.visibility = View.VISIBLE
                callAllCategories(token!!)
            }
            try {
                // arg!! sits inside the try, so opening without arguments only logs the exception
                // and leaves the left button unchanged; from the bottom bar the button is a menu
                // only when the activity has its menu enabled.
                if (arg!!.getBoolean(API.FROM_BOTTOM)) {
                    if ((requireActivity() as HomeActivity).isMenuEnabled()) {
                        binding.custAllPagesView.leftButton = AMSTitleBar.LeftButtonType.MENU
                    } else {
                        binding.custAllPagesView.leftButton = AMSTitleBar.LeftButtonType.NONE
                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }

            // Every emission hides the progress bar at the end. A success is turned back into JSON
            // with Gson, cached under "getCategory", then parsed into the tree; a failure or any
            // other state shows the timeout view.
            viewModel.getAllCategories.observe(viewLifecycleOwner) {
                when (it) {
                    is Resource.Success -> {
                        val categoriesJson = Gson().toJson(it.value)
                        CMSSharePreferences.saveStringSharedPreferences(
                            categoriesJson,
                            "getCategory",
                            requireContext()
                        )
                        getPageResponseList(categoriesJson)
                    }
                    is Resource.Failure -> {
                        binding.custAllPagesView.showTimeOut()
                    }
                    else -> {
                        binding.custAllPagesView.showTimeOut()
                    }
                }
                binding.progressBar.visibility = View.GONE
            }
        }
    }

    private fun getPageResponseList(categoriesJson: String?) {

        try {
            val gson = Gson()
            // The TypeToken keeps the generic element type so Gson builds Categories objects; the
            // cast relies on Gson returning a List for a Collection type.
            val categoryType = object : TypeToken<Collection<Categories?>?>() {}.type
            val categories = gson.fromJson<Collection<Categories>>(categoriesJson, categoryType) as List<Categories>
            AMSUtils.showLogs("${categories.size}e")
            // All four structures are reset so a refresh does not merge with the previous tree.
            pageListMain = HashMap()
            pageList = ArrayList()
            levelList = ArrayList()
            levelPageList = HashMap()
            for (catInt in categories.indices) {
                val category = categories[catInt]
                pageListMain[category.id!!] = category
                getLevelPage(category, 0)
            }
            attachToParents()
            val level0 = levelPageList[0]
            if (level0 != null) {
                for (value in level0) {
                    levelList.add(value.value)
                }
            }
            // Only level-0 pages are shown, sorted by title; deeper pages hang off their parents'
            // pageSubList.
            if (levelList.size > 1)
                levelList.sortBy { it.itemTitle }

            binding.custAllPagesView.createPageList(levelList)
            binding.custAllPagesView.pageListener = this
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    // Walks up from levelInt until it reaches the category's level, then files the page under that level
    private fun getLevelPage(category: Categories, levelInt: Int) {
        // For example, a category with level 2 recurses with 0, 1 and 2, and only the last call
        // builds a page, filing it in levelPageList[2] under its id beside any pages already
        // there.
        try {
            val page = AMSPageListValue()
            if (category.level == levelInt) {
                page.itemTitle = category.name
                page.itemId = category.id
                page.parentId = category.parent
                pageList.add(page)

                var valueList = HashMap<String, AMSPageListValue>()
                try {
                    if (levelPageList.containsKey(levelInt)) {
                        valueList = levelPageList[levelInt]!!
                    }
                    // A repeated id on the same level overwrites the earlier page in the map,
                    // though both stay in pageList.
                    valueList[category.id!!] = page
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }
                levelPageList[levelInt] = valueList
            } else {
                getLevelPage(category, levelInt + 1)
            }

        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    // Attaches the pages of each level, deepest first, to their parent pages on the level above
    private fun attachToParents() {
        try {
            // Levels are expected to run from 0 to size-1 without gaps; a missing level makes a !!
            // throw, which the catch below logs. Going deepest first means a level-1 page already
            // holds its level-2 children when it is attached to its level-0 parent. For example,
            // with A(level 0, id "1"), B(level 1, id "2", parent "1") and C(level 2, id "3",
            // parent "2"), the level-2 pass sets B's list to [C] and the level-1 pass sets A's
            // list to [B].
            for (levelInt in levelPageList.size - 1 downTo 1) {
                val valueList = levelPageList[levelInt]!!
                val parentList = levelPageList[levelInt - 1]!!
                for (child in valueList) {
                    val childValue = child.value
                    val parentId = childValue.parentId
                    // A child whose parentId is null, or not found on the level directly above, is
                    // left out of the tree.
                    if (parentId != null && parentList.containsKey(parentId)) {
                        val parentPage = parentList[parentId]
                        if (parentPage?.pageSubList != null) {
                            if (parentPage.pageSubList!!.isNotEmpty()) {
                                // Builds a new list from the old one plus the child; the page
                                // object already in the map is changed in place, so the put stores
                                // the same reference.
                                parentPage.pageSubList = (parentPage.pageSubList ?: emptyList()) + (listOf(childValue).toMutableList())
                                parentList[parentId] = parentPage
                            }
                        } else {
                            // The first child attached to a parent creates its list.
                            parentPage!!.pageSubList = listOf(childValue)
                            parentList[parentId] = parentPage
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    /**
     * Only items with at least one child open a nested screen; the child list travels through the
     * APIData singleton, not through the bundle.
     */
    override fun onArrowClick(positionItem: AMSPageListValue) {
        AMSUtils.showLogs("Arrow click")
        if(positionItem.pageSubList != null && positionItem.pageSubList!!.isNotEmpty()){
            APIData.getInstance().subCategoryList = positionItem.pageSubList!!
            val fragment = PostCategoryFragment()
            val bundle = Bundle()
            bundle.putBoolean(API.FROM_CATEGORY, true)
            bundle.putString("categoryTitle", positionItem.itemTitle)
            fragment.arguments = bundle
            addFragment(fragment)
        }
    }

    /**
     * Opens the post list filtered by this single category id, titled with the item's title.
     */
    override fun onItemClick(positionItem: AMSPageListValue) {
        val categoryIDs = ArrayList<String>()
        categoryIDs.add(positionItem.itemId!!)
        val fragment = PostBlogListFragment()
        val bundle = Bundle()
        bundle.putStringArrayList(API.CATEGORY_ID, categoryIDs)
        bundle.putString(API.POST_TITLE, positionItem.itemTitle)
        fragment.arguments = bundle
        addFragment(fragment)
    }

    override fun onGalleyItemClick(imageList: List<String?>, position: Int, imageView: ImageView) {}
    /**
     * Shows the progress bar and repeats the fetch with the token read at view creation; the
     * result arrives through the same observer.
     */
    override fun onRefreshButtonClick() {
        super.onRefreshButtonClick()
        binding.progressBar.visibility = View.VISIBLE
        callAllCategories(token!!)
    }

    /**
     * Without a connection no request is made, so this branch shows the timeout view with true and
     * hides the progress bar itself, since no observer emission will do it.
     */
    private fun callAllCategories(token: String) {
        if (AMSUtils.checkForInternet(requireContext())) {
            viewModel.getAllCategories(token)
        } else {
            binding.custAllPagesView.showTimeOut(true)
            binding.progressBar.visibility = View.GONE
        }
    }
}
