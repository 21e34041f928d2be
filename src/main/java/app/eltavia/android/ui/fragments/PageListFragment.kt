/*
 * Shows the app's published pages as a tree under a "Pages" title bar and opens a detail screen
 * when one is tapped. On view creation it sets up the title bar, registers an observer on the view
 * model's page request, reads the stored master token and, if there is one, starts the request; ad
 * views are set up from the shared settings. A successful result is saved to shared preferences as
 * JSON, parsed back, filed by level and linked child to parent from the deepest level up. The
 * sorted top level is then handed to the custom page view. Taps look up the full page by id in the
 * map kept from the last parse.
 */
package app.eltavia.android.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.obvomex.baselibrary.custompages.AMSCustomPageListener
import com.obvomex.baselibrary.custompages.AMSCustomPagesValue
import com.obvomex.baselibrary.custompages.AMSPageListValue
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.eltavia.android.ads.AdClassView
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.databinding.FragmentPagesListBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.Resource
import app.eltavia.android.network.response.GetAllPagesResponseList
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.viewmodel.SplashViewModel

class PageListFragment : BaseFragment<SplashViewModel, FragmentPagesListBinding, SplashRepository>(), AMSCustomPageListener {
    private var token: String? = null
    /**
     * Full page records from the last parse, keyed by page id; onItemClick reads from it, so it
     * must hold every page the list can show.
     */
    private var pageListMain: HashMap<String, GetAllPagesResponseList> = HashMap()
    private var pageList: MutableList<AMSPageListValue> = ArrayList()
    private var levelList: MutableList<AMSPageListValue> = ArrayList()
    /**
     * Pages grouped by their level number. getLevelPage fills it and attachToParents links it;
     * level 0 becomes the shown list.
     */
    private var levelPageList: HashMap<Int, ArrayList<AMSPageListValue>> = HashMap()

    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    override fun getFragmentBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentPagesListBinding {
        return FragmentPagesListBinding.inflate(inflater,container,false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The fragment instance can outlive its view, so the collections are emptied each time the
        // view is rebuilt.
        pageListMain                                = HashMap()
        pageList                                    = ArrayList()
        levelList                                   = ArrayList()
        levelPageList                               = HashMap()


        try {
            binding.apply {
                custAllPagesView.setTitleHeading("Pages")
                // The left button changes only when the screen is opened from the bottom: it
                // becomes a menu button if the activity has its menu enabled, otherwise it is
                // removed.
                val fromBottom: Boolean = requireArguments().getBoolean(API.FROM_BOTTOM)
                if (fromBottom) {
                    if ((requireActivity() as HomeActivity).isMenuEnabled()) custAllPagesView.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                    else custAllPagesView.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                }

                custAllPagesView.setPageListener(this@PageListFragment)

                try {
                    // A POST_TITLE argument that is present and not null replaces the default
                    // "Pages" heading.
                    if (requireArguments().containsKey(API.POST_TITLE)) {
                        val postTitle = requireArguments().getString(API.POST_TITLE)
                        if (postTitle != null) custAllPagesView.setTitleHeading(postTitle)
                    }
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }

        // Bound to the view's lifecycle, so results stop arriving once the view is destroyed.
        // Every emission, success or not, ends by hiding the progress bar.
        viewModel.getAllPages.observe(viewLifecycleOwner, {
            when (it) {
                is Resource.Success -> {
                    // The result is written out as JSON and stored under "getPages", and the same
                    // string is parsed into the page list.
                    val pagesValue = Gson().toJson(it.value)
                    CMSSharePreferences.saveStringSharedPreferences(genericValue = pagesValue,"getPages",requireContext())
                    getPageResponseList(pagesValue = pagesValue)
                }

                is Resource.Failure -> {
                    binding.custAllPagesView.showTimeOut()
                }

                else -> {
                    binding.custAllPagesView.showTimeOut()
                }
            }

            binding.progressBar.visibility = View.GONE
        })

        token = CMSSharePreferences.getStringSharedPreferences("masterToken",requireContext())
        // Without a stored master token no request is made, and the list stays as the view first
        // shows it.
        if (!token.isNullOrEmpty()) {
            binding.progressBar.visibility = View.VISIBLE
            callAllPages(token!!)
        }


        try {
            APIData.getInstance().getSettingsData(requireContext())?.let {
                // Ads are set up only when the page list toggle is present and nonzero and the
                // first configured ad has a non-empty unit id. Only that first entry's unit id and
                // position are passed on, together with both ad views.
                if (it.app_monetization?.android?.pageListsToggle != null && it.app_monetization?.android?.pageListsToggle != 0 && it.app_monetization?.android?.pageListsAds != null && it.app_monetization?.android?.pageListsAds!!.size > 0 && it.app_monetization?.android?.pageListsAds?.get(0)?.ad_unit_id?.isNotEmpty() == true) {
                    val adUnitID = it.app_monetization?.android?.pageListsAds!![0]?.ad_unit_id!!
                    val adPosition = it.app_monetization?.android?.pageListsAds!![0]?.ad_position!!
                    val adView = binding.custAllPagesView.topAdView
                    val bottomAdView = binding.custAllPagesView.bottomAdView
                    val adClass = AdClassView()
                    adClass.AdInitalize(requireContext(), adUnitID, adPosition, adView,bottomAdView)
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    /**
     * Rebuilds the whole tree from a JSON array of pages. All collections are replaced first, so a
     * refresh does not add to the previous result.
     */
    private fun getPageResponseList(pagesValue: String?) {
        try {
            val pageResponse = Gson().fromJson<MutableCollection<GetAllPagesResponseList>>(
                pagesValue,
                object : TypeToken<MutableCollection<GetAllPagesResponseList?>?>(){}.type
            )

            pageListMain = HashMap()
            pageList = ArrayList()
            levelList = ArrayList()
            levelPageList = HashMap()

            for (i in 0 until pageResponse.size) {
                val value = pageResponse.elementAt(i)
                // Pages whose status is not "publish" are left out of both the map and the tree,
                // so their child pages have no parent to attach to and do not appear.
                if (value.status == "publish") {
                    pageListMain[value.id!!] = value
                    getLevelPage(value, 0)
                }
            }

            attachToParents()

            // Only level 0 is shown directly; deeper pages are reached through the sub lists set
            // on their parents.
            levelPageList[0]?.let {
                for (pv in it) {
                    levelList.add(pv)
                }
            }

            // Only the top level is sorted by title; sub lists keep the order in which pages came
            // in the response.
            if (levelList.size > 1) levelList.sortBy { customPagesValue -> customPagesValue.itemTitle }

            binding.custAllPagesView.createPageList(levelList)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    // Walks up the levels until the page's own level is reached, then files it under that level
    private fun getLevelPage(resp: GetAllPagesResponseList, levelInt: Int) {
        try {
            val value = AMSPageListValue()
            // Each call tries one level, so a level 2 page is filed after calls at 0, 1 and 2. A page
            // with no level, or a negative one, reaches no level and is not filed.
            if (resp.level != null && resp.level == levelInt) {
                value.itemTitle = resp.title
                value.itemId = resp.id
                value.parentId = resp.parent
                pageList.add(value)
                // The first page of a level gets a fresh list; later pages at that level are
                // appended to the list already in the map.
                var list: ArrayList<AMSPageListValue> = ArrayList()
                try {
                    if (levelPageList.containsKey(levelInt)) {
                        list = levelPageList[levelInt]!!
                    }
                    list.add(value)
                } catch (e: Exception) {
                    AMSUtils.showException(e)
                }
                levelPageList[levelInt] = list
            } else if (resp.level != null && resp.level > levelInt) getLevelPage(resp, levelInt + 1)
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    // Attaches each page, from the deepest level upwards, to the sub list of its parent one level above
    private fun attachToParents() {
        try {
            // Levels are read as 0 through size minus 1, so the map must hold every level in
            // between; a missing one makes the lookup throw, and the catch ends the linking.
            // Example: A is at level 0, B at level 1 under A, and C at level 2 under B. At i=2, C
            // is added to B's sub list; then at i=1, B, which already holds C, is added to A.
            for (i in levelPageList.size - 1 downTo 1) {
                val childList: MutableList<AMSPageListValue> = levelPageList[i]!!

                val parentList = levelPageList[i - 1]!!
                for (childPageListValue in childList) {
                    AMSUtils.showLogs("Level Parent ID------- " + childPageListValue?.parentId)
                    val parentIDChild = childPageListValue?.parentId
                    // A child whose parent id matches no page one level up is attached nowhere and
                    // so is not shown.
                    for (k in parentList.indices) {
                        if (parentList[k]!!.itemId == parentIDChild) {
                            val parentPageValue = parentList[k]
                            // A non-empty sub list is replaced with a new list holding the old
                            // entries plus the child, rather than changed in place.
                            if (parentPageValue!!.pageSubList != null) {
                                if (parentPageValue.pageSubList!!.isNotEmpty()) {
                                    val subList = parentPageValue.pageSubList!!
                                    val mutableSubList: MutableList<AMSPageListValue> = ArrayList()
                                    mutableSubList.addAll(subList)
                                    mutableSubList.add(childPageListValue)
                                    parentPageValue.pageSubList = mutableSubList
                                }
                            } else {
                                val subList = listOf(childPageListValue)
                                parentPageValue.pageSubList = subList
                                parentList[k] = parentPageValue
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
    }

    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        AMSUtils.showLogs("Left button clicked")
        leftButtonHandle(leftButton, this)
    }

    override fun onItemClick(positionItem: AMSPageListValue) {
        val pageID = positionItem.itemId
        // The tapped item's id must be a key of pageListMain from the last parse; otherwise the
        // assertion throws.
        val rowValues = pageListMain[pageID]!!
        val pageDetailFragment = PageDetailFragment()

        val fragmentBundle = Bundle()
        var pageListHash = APIData.getInstance().pageListHash
        // The page is stored in the shared APIData hash under its id, with a new map created when
        // the existing one is empty. The same id goes into the detail fragment's arguments as its
        // key.
        if (pageListHash.size == 0) {
            pageListHash = HashMap()
            pageListHash[pageID!!] = rowValues
        } else {
            pageListHash[pageID!!] = rowValues
        }
        APIData.getInstance().pageListHash = pageListHash

        fragmentBundle.putString(API.PAGE_ID, pageID)
        pageDetailFragment.arguments = fragmentBundle
        addFragment(pageDetailFragment)

    }

    override fun onRefreshButtonClick() {
        super<AMSCustomPageListener>.onRefreshButtonClick()
        // Reuses the token read in onViewCreated; it must be non-null here or the assertion
        // throws.
        callAllPages(token!!)
    }


    /**
     * When offline, the view shows its timeout state and the progress bar is hidden, with no
     * request made. When online, the result arrives later through the observer set in
     * onViewCreated.
     */
    private fun callAllPages(sToken: String) {
        if (AMSUtils.checkForInternet(requireContext())) {
            binding.progressBar.visibility = View.VISIBLE
            viewModel.getAllPages(sToken)
        } else {
            binding.custAllPagesView.showTimeOut(true)
            binding.progressBar.visibility = View.GONE
        }
    }

    /**
     * The listener interface's button, web view and gallery events do nothing on this screen.
     */
    override fun onButtonClick(positionItem: AMSCustomPagesValue) {
    }

    override fun onWebviewRedirection(url: String) {
    }

    override fun onGalleyItemClick(
        imageList: List<String>,
        position: Int,
        imageView: ImageView
    ) {
    }

    override fun getFragmentRepository(): SplashRepository {
        // The repository is built on an API interface created from the base fragment's
        // remoteDataSource.
        val apiInterface = remoteDataSource.buildApi(ApiInterface::class.java)
        return SplashRepository(apiInterface)
    }

}
