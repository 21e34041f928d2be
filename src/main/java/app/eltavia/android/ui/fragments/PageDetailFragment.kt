/*
 * Shows the detail screen for one CMS page or blog post, built from its list of content blocks.
 * onViewCreated reads the page id, post id and post flag from the arguments and takes a cached
 * entry from APIData's page or post hash when one exists. Otherwise getData requests the detail
 * through the view model, and both observers convert the response into GetAllPagesResponseList and
 * pass it to loadData. loadData first lets updateRelatedPosts merge the app-wide post settings
 * with the item's own overrides, then turns each enabled block, sorted by position, into an
 * AMSCustomPagesValue in one custom page adapter. For posts with related posts enabled, it builds
 * a query map and streams paged related posts into the same view, while APIData.postID names this
 * post only while the screen is visible.
 */
package app.eltavia.android.ui.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope

import app.eltavia.android.ads.AdClassView
import app.eltavia.android.base.BaseFragment
import app.eltavia.android.base.utils.AMSCustomColorUtils
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.base.utils.ViewUtils
import app.eltavia.android.databinding.FragmentPagesDetailBinding
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.Resource
import app.eltavia.android.network.models.ValueListFilter
import app.eltavia.android.network.response.AuthorData
import app.eltavia.android.network.response.Content
import app.eltavia.android.network.response.GetAllPagesResponseList
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.activities.GalleryActivity
import app.eltavia.android.ui.activities.HomeActivity
import app.eltavia.android.ui.listener.PostPagingListener
import app.eltavia.android.ui.viewmodel.SplashViewModel

import com.obvomex.baselibrary.custompages.AMSCustomPageAdapter
import com.obvomex.baselibrary.custompages.AMSCustomPageListener
import com.obvomex.baselibrary.custompages.AMSCustomPagesValue
import com.obvomex.baselibrary.custompages.AMSPageListValue
import com.obvomex.baselibrary.custompost.AMSPostListValue
import com.obvomex.baselibrary.posts.AMSFilterModel
import com.obvomex.baselibrary.titlebar.AMSTitleBar
import com.obvomex.baselibrary.utils.CommonUtils
import com.google.gson.Gson

import java.text.SimpleDateFormat

import kotlinx.coroutines.launch

/**
 * Implements AMSCustomPageListener for taps inside the rendered page and PostPagingListener so the
 * view model can report paging results back; several callbacks of both are left empty.
 */
class PageDetailFragment :
    BaseFragment<SplashViewModel, FragmentPagesDetailBinding, SplashRepository>(),
    AMSCustomPageListener, PostPagingListener {

    /**
     * Page id from API.PAGE_ID; when set, getData fetches the page rather than the post, and the
     * cache lookup in onViewCreated uses it last.
     */
    private var getPageId: String? = null
    /**
     * Post id from API.POST_ID; it is published to APIData.postID for the related-post query, and
     * getData falls back to it only when no non-empty page id exists.
     */
    private var getPostId: String? = null
    /**
     * The item being rendered; filled from the cache in onViewCreated or by either network
     * observer, and read by updateRelatedPosts and loadData.
     */
    private var getPageDetail: GetAllPagesResponseList? = null
    /**
     * Master token read from shared preferences before each request; getPostDataSort only builds
     * the related-post query when it is non-empty.
     */
    var token: String? = null
    /**
     * The five show flags are first switched on by global post settings, which can only turn them
     * on, then replaced by the item's own values when it overrides the post master.
     */
    private var showCategory: Boolean = false
    private var showTag: Boolean = false
    private var authorId: String? = null
    private var showAuthor: Boolean = false
    /**
     * Chooses what related posts share with this item: "authors", "tags", "categories" or
     * "featured"; any other non-null value turns related posts off.
     */
    private var relatedTo: String? = null
    private var showRelatedPost: Boolean = false
    private var showPublishDate: Boolean = false
    /**
     * Tag and category ids of this item, filled by updateRelatedPosts and joined with commas into
     * the filter query; null or empty sends an empty filter string.
     */
    private var tagsArrayList: java.util.ArrayList<String>? = null
    private var categoryArrayList: java.util.ArrayList<String>? = null
    /**
     * True when opened with API.FROM_POST; it decides whether the title becomes a post header with
     * date, author and categories, whether tags are appended, and whether related posts load.
     */
    private var isPost = false
    private var postList: HashMap<String, GetAllPagesResponseList> = hashMapOf()
    /**
     * Sort order for related posts; stays DESC unless relatedTo is "featured", which switches it
     * to FEATURE, and getPostDataSort sends it as "asc", "desc" or "featured".
     */
    private var sortingValue: APIData.SORTING = APIData.SORTING.DESC
    /**
     * Related-post query parameters kept as a field, so each call to getPostDataSort overwrites
     * the same keys while any author key written earlier stays in the map.
     */
    private var queryData: HashMap<String, String> = hashMapOf()
    /**
     * Defaults to true, but updateRelatedPosts always overwrites it from the item's
     * overridePostMaster before reading it.
     */
    private var overridePostMaster: Boolean = true


    /**
     * Tells BaseFragment which view model class to create for this fragment.
     */
    override fun getViewModel(): Class<SplashViewModel> {
        return SplashViewModel::class.java
    }

    /**
     * Reads the arguments, picks a cached item, sets up the title bar and listener, starts
     * loading, attaches both response observers and sets up ads. Each argument is read in its own
     * try, so an exception in one read is logged and the others still run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bundle = arguments

        if (bundle != null) {
            try {
                // The containsKey check leaves getPageId null when the key is absent.
                if (bundle.containsKey(API.PAGE_ID))
                    getPageId = bundle.getString(API.PAGE_ID)
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }

        try {
            if (bundle != null && bundle.containsKey(API.FROM_POST)) {
                isPost = bundle.getBoolean(API.FROM_POST)
            }

        } catch (e: Exception) {
            AMSUtils.showException(e)
        }
        try {
            if (bundle != null && bundle.containsKey(API.POST_ID))
                getPostId = bundle.getString(API.POST_ID)
        } catch (e: Exception) {
            AMSUtils.showException(e)

        }
        try {
            // A post id with the post flag is looked up in postListHash, then a page id in
            // pageListHash; when both ids are given, the page lookup runs last and its result
            // replaces the post entry, even when that result is null.
            if (isPost && getPostId != null)
                getPageDetail = APIData.getInstance().postListHash.get(getPostId)
            if (getPageId != null)
                getPageDetail = APIData.getInstance().pageListHash.get(getPageId)

        } catch (e: Exception) {
            AMSUtils.showException(e)

        }
        try {
            // Only when opened from the bottom bar does the left button change: the menu button if
            // HomeActivity has the menu enabled, otherwise no button. The cast throws for any
            // other host activity, and the catch below logs it.
            if (bundle != null && bundle.containsKey(API.FROM_BOTTOM)) {
                if (bundle.getBoolean(API.FROM_BOTTOM)) {
                    val homeActivity = requireActivity() as HomeActivity
                    if (homeActivity.isMenuEnabled()) {
                        binding.custPagesView.setLeftButton(AMSTitleBar.LeftButtonType.MENU)
                    } else {
                        binding.custPagesView.setLeftButton(AMSTitleBar.LeftButtonType.NONE)
                    }
                }

            }
        } catch (e: java.lang.Exception) {
            AMSUtils.showException(e)
        }
        // Registered before loading, so taps on the rendered blocks reach this fragment's
        // AMSCustomPageListener methods.
        binding.custPagesView.setPageListener(this)

        // The spinner stays up until loadData finishes or a timeout or no-internet view hides it.
        binding.progressBar1.visibility = View.VISIBLE
        // getData runs before the observers are attached; with a cached item loadData renders at
        // once, otherwise a request starts and its result arrives through the observers below.
        getData()
        // Page responses: success is converted and rendered; failure and any other state show the
        // timeout view. The spinner is hidden after every state.
        viewModel.getPagesDetails.observe(viewLifecycleOwner)
        { response ->

            when (response) {
                is Resource.Success -> {
                    // Serialising response.value to JSON and parsing it back converts whatever
                    // type the view model emits into GetAllPagesResponseList by matching field
                    // names.
                    val gson = Gson()
                    val json = gson.toJson(response.value)
                    getPageDetail = gson.fromJson(json, GetAllPagesResponseList::class.java)
                    loadData(getPageDetail)

                }
                is Resource.Failure -> {
                    showTimeOutView()
                }
                else -> {
                    showTimeOutView()
                }
            }
            binding.progressBar1.visibility = View.GONE

        }

        // Post responses are converted the same way, but any non-success state shows the error
        // screen instead of the timeout view, and this observer does not hide the spinner itself.
        viewModel.getPostDetails.observe(viewLifecycleOwner)
        { response ->

            when (response) {
                is Resource.Success -> {

                    val gson = Gson()
                    val json = gson.toJson(response.value)
                    getPageDetail = gson.fromJson(json, GetAllPagesResponseList::class.java)
                    loadData(getPageDetail)

                }
                is Resource.Failure -> {
                    ViewUtils.showErrorScreen(this@PageDetailFragment, "Please try again later!", requireActivity())
                }
                else -> {
                    ViewUtils.showErrorScreen(this@PageDetailFragment, "Please try again later!", requireActivity())
                }
            }

        }
        // Ads load only when the settings carry a non-null, non-zero page-or-blog toggle and a
        // non-empty ad list whose first entry has a non-empty unit id; any missing field simply
        // skips ads. An exception here is logged and does not affect the page.
        try {

            val resData=APIData.getInstance().getSettingsData(requireContext())
            if(resData!=null)
            {
                   if(resData.app_monetization?.android?.pageOrBlogDetailPageToggle !=null)
                   {   if(resData.app_monetization?.android?.pageOrBlogDetailPageToggle!=0)
                       {
                           if(resData.app_monetization?.android?.pageOrBlogDetailPageAds!=null )
                           {   if(resData.app_monetization?.android?.pageOrBlogDetailPageAds?.size!! > 0)
                                  {
                                      if(!resData.app_monetization?.android?.pageOrBlogDetailPageAds?.get(0)?.ad_unit_id.isNullOrEmpty()){

                                          // Only the first entry of pageOrBlogDetailPageAds is
                                          // used. Its unit id, its position and the page view's
                                          // top and bottom ad slots go to AdClassView.
                                          val adItem = resData.app_monetization?.android?.pageOrBlogDetailPageAds!![0]
                                          val adID=adItem.ad_unit_id!!
                                          val pageKey=adItem.ad_position!!

                                          val topAdViewBC=binding.custPagesView.topAdView
                                          val bottomAdViewBC=binding.custPagesView.bottomAdView

                                          val adClassView =AdClassView()
                                          adClassView.AdInitalize(requireContext(),adID,pageKey,topAdViewBC,bottomAdViewBC)
                                      }

                                  }
                           }

                       }
                   }

            }
        }
        catch (e:Exception)
        {AMSUtils.showException(e)}
    }

    /**
     * Builds the related-post query and starts collecting paged results into the page view.
     * loadData calls it after createPostList, so the list container exists before updateListView
     * gets data. Example: categories a and b with FEATURE sorting give filter[category]="a,b",
     * sorting="featured", skip="0" and limit=API.POST_LIMIT.
     */
    private fun getPostDataSort() {

        postList = hashMapOf()
        // Read fresh on every call; an empty token skips the query, so no related posts are
        // collected.
        token = CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())
        if (token!!.isNotEmpty()) {
            val categoryValue = if (categoryArrayList != null && categoryArrayList!!.size > 0)
                categoryArrayList!!.joinToString(",") else ""

            val tagsValue = if (tagsArrayList != null && tagsArrayList!!.size > 0)
                tagsArrayList!!.joinToString(",") else ""
            // The when covers every SORTING value, so a new enum value needs its own string here.
            val sortString = when (sortingValue) {
                APIData.SORTING.ASC -> "asc"
                APIData.SORTING.DESC -> "desc"
                APIData.SORTING.FEATURE -> "featured"
            }
            queryData["sorting"] = sortString
            queryData["search"] = ""
            queryData["limit"] = API.POST_LIMIT.toString()
            queryData["skip"] = "0"
            queryData["filter[category]"] = categoryValue
            queryData["filter[post_tag]"] = tagsValue
            // author is written only when updateRelatedPosts chose the "authors" relation and
            // found a non-empty id.
            if (authorId != null) {
                queryData["author"] = authorId!!
            }


            // The view model receives the whole map. APIData.postID is set to this post so the
            // paging source can leave it out of its own related list.
            viewModel.setQueryMap(queryData = queryData)
            APIData.getInstance().postID = getPostId

            // Collection runs in the fragment's lifecycleScope and passes each emission to
            // updateListView; every call of this method launches another collector.
            lifecycleScope.launch {
                viewModel.listData.collect { item ->
                    AMSUtils.showLogs("Inside submit list")
                    binding.custPagesView.updateListView(item)

                }
            }


        }
    }

    /**
     * Picks network or cache. With no item yet, a non-empty page id fetches the page, otherwise a
     * non-empty post id fetches the post. With an item already present, it renders at once and
     * then copies the item's id into the post id or page id, depending on isPost.
     */
    private fun getData() {

        if (getPageDetail == null) {

            if (getPageId != null && (getPageId?.isNotEmpty() == true)) {
                getPageDetail(getPageId!!)
            } else {
                if (getPostId != null && (getPostId?.isNotEmpty() == true)) {
                    getPostDetail(getPostId!!)
                }
            }
        } else {

            // Rendering comes before the id copy, so loadData and getPostDataSort still see the
            // ids taken from the arguments.
            loadData(getPageDetail)
            if (isPost) {
                getPostId = getPageDetail?.id
            } else {
                getPageId = getPageDetail?.id
            }
        }

    }

    /**
     * Works out the display flags and the related-post filter for getPageDetail. Global
     * post_settings run first and can only switch flags on. When the item's overridePostMaster is
     * 1, its own five values replace them, and these can also switch flags off. relatedTo then
     * decides which ids feed getPostDataSort.
     */
    private fun updateRelatedPosts() {

        try {
            val data=APIData.getInstance().getSettingsData(requireContext())


            if(data!=null)
            {
                val resData=data.post_settings
                if(resData !=null)
                {
                    // Each setting counts only when it is exactly 1; any other value leaves the
                    // flag as it was.
                    if(resData.showCategories==1) this.showCategory=true
                    if(resData.showTags==1) this.showTag=true
                    if(resData.showAuthor==1) this.showAuthor=true
                    if(resData.showRelatedPosts==1) this.showRelatedPost=true
                    if(resData.showPublishDate==1) this.showPublishDate=true

                    if(resData.relatedTo!=null) this.relatedTo=resData.relatedTo
                }

            }

        }catch (e:Exception) {AMSUtils.showException(e)}


        try {
            // A null item compares as not equal to 1, so the global settings stand.
            overridePostMaster= getPageDetail?.overridePostMaster == 1

        }catch (e:Exception){AMSUtils.showException(e)}
        if(overridePostMaster) {
            this.showCategory = getPageDetail?.showCategories == 1
            this.showTag = getPageDetail?.showTags == 1
            this.showAuthor = getPageDetail?.showAuthor == 1
            this.showRelatedPost = getPageDetail?.showRelatedPost == 1
            this.showPublishDate = getPageDetail?.showPublishDate == 1
            // The item's relatedTo replaces the global one only when it is non-null; otherwise the
            // global choice is kept even under override.
            getPageDetail?.relatedTo?.let {
                this.relatedTo = getPageDetail?.relatedTo
            }

        }
        // Example: relatedTo "tags" with tags t1 and t2 fills tagsArrayList with [t1, t2] and
        // keeps showRelatedPost true, while an item without tags turns related posts off. A null
        // relatedTo skips this whole block.
        relatedTo?.let {
            if (showRelatedPost) {
                when (relatedTo) {
                    "authors" -> {
                        try {
                            // The cast throws when authorData is null or of another type; the
                            // exception is logged and authorId stays as it was.
                            val user = getPageDetail?.authorData as AuthorData
                            if (!user.id.isNullOrEmpty()) {
                                authorId = user.id
                            }
                        } catch (e: Exception) {
                            CommonUtils.showException(e)
                        }
                    }

                    "tags" -> {
                        if (getPageDetail?.tags != null && getPageDetail?.tags!!.size > 0) {
                            // A fresh list on each call, so ids from an earlier call are not
                            // carried over.
                            tagsArrayList = arrayListOf()
                            getPageDetail?.tags?.forEach { item ->
                                showRelatedPost = true
                                tagsArrayList?.add(item.id!!)

                            }
                        } else {
                            showRelatedPost = false
                        }
                    }

                    "categories" -> {
                        if (getPageDetail?.categories != null && getPageDetail?.categories!!.size > 0) {
                            categoryArrayList = arrayListOf()
                            getPageDetail?.categories?.forEach { item ->
                                showRelatedPost = true
                                categoryArrayList?.add(item.id!!)

                            }
                        } else {
                            showRelatedPost = false
                        }
                    }

                    "featured" -> {
                        // "featured" leaves showRelatedPost as it was and only changes the sort
                        // order sent to the server.
                        sortingValue = APIData.SORTING.FEATURE
                    }
                    else -> {
                        showRelatedPost = false
                    }
                }

            }
        }

    }


    /**
     * Renders the item. It refreshes the flags, sorts the blocks by position and converts each
     * block with status 1 into an AMSCustomPagesValue at consecutive adapter indexes. For posts it
     * can append a tag list, then it installs the adapter and builds the view. A null item does
     * nothing.
     */
    private fun loadData(pageDetail: GetAllPagesResponseList?) {
        if (pageDetail != null) {

            updateRelatedPosts()
            val customAdapter = AMSCustomPageAdapter()
            // content is sorted in place, so the cached or parsed item keeps the new order.
            val valuePageList: ArrayList<Content> = pageDetail.content
            // Counts only blocks that are actually added, so disabled blocks leave no gap; a post
            // header takes one extra index just before its title entry.
            var contentIndex = 0
            try {
                if (valuePageList.size > 1) {
                    // Example: positions 3, 1, 2 render as 1, 2, 3; sortBy is stable, so equal
                    // positions keep the order they arrived in.
                    valuePageList.sortBy { it.position }
                }
            } catch (e: Exception) {AMSUtils.showException(e)}
            try {

                for (i in valuePageList.indices) {
                    // Blocks with any status other than 1 are skipped and take no index.
                    if (valuePageList[i].status == 1) {
                        var page = AMSCustomPagesValue()
                        // A null or unrecognised itemType still adds a default AMSCustomPagesValue
                        // at the next index.
                        valuePageList[i].itemType?.let {
                            when (valuePageList[i].itemType) {
                                "title" -> {
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.TITLE
                                    // For posts the title becomes a POST_HEADING block carrying
                                    // the title text and, by flag, date, author and categories;
                                    // the TITLE entry added after it gets empty text.
                                    if (isPost) {
                                        val customPageTitle = AMSCustomPagesValue()
                                        customPageTitle.itemType = AMSCustomPagesValue.CustomPagesType.HEADING
                                        customPageTitle.textValue = valuePageList[i].value?.title?.text!!

                                        try {
                                            // createdAt must parse with the pattern below; any
                                            // parse failure goes to the catch, which skips the
                                            // whole post header while the empty TITLE entry is
                                            // still added.
                                            val postDate = pageDetail.createdAt!!
                                            val simpleDate = "yyyy-MM-dd'T'HH:mm:ss.SSSZ"

                                            // The pattern's Z expects a numeric offset, so a literal UTC "Z" is rewritten first
                                            val sdf = SimpleDateFormat(simpleDate)
                                            val pastDate = sdf.parse(postDate.replace("Z", "+0000"))

                                            // The output pattern gives day, short month name and
                                            // year with a trailing space, using the device's
                                            // default locale and time zone, so the month name and
                                            // even the day can differ between devices.
                                            val sdf2 = SimpleDateFormat("d MMM yyyy ")
                                            var dateString: String? = null
                                            if (pastDate != null) {
                                                dateString = sdf2.format(pastDate)
                                            }

                                            val customPageDateValue = AMSCustomPagesValue()
                                            customPageDateValue.itemType = AMSCustomPagesValue.CustomPagesType.POST_HEADING
                                            customPageDateValue.textValue = valuePageList[i].value?.title?.text!!

                                            if (showPublishDate)
                                            {   customPageDateValue.createdDate = dateString }

                                            // Name and profile image are copied separately and
                                            // only when non-empty, so the header can have a name
                                            // without an image or the reverse.
                                            if (showAuthor) {
                                                try {
                                                    pageDetail.authorData?.let { author ->

                                                        if (!author.name.isNullOrEmpty()) {

                                                            customPageDateValue.author = author.name

                                                        }
                                                        if (!author.profileImage.isNullOrEmpty()) {
                                                            customPageDateValue.imageLink = author.profileImage
                                                        }
                                                    }

                                                } catch (e: Exception) {
                                                    CommonUtils.showException(e)
                                                }
                                            }
                                            // Each category becomes an AMSFilterModel holding its
                                            // name and id; nothing is set when the flag is off or
                                            // the list is null or empty.
                                            if (showCategory && !pageDetail.categories.isNullOrEmpty()) {
                                                val categoryList = ArrayList<AMSFilterModel>()
                                                for (category in pageDetail.categories!!) {
                                                    val amsFilterModel = AMSFilterModel()
                                                    amsFilterModel.itemName = category.name
                                                    amsFilterModel.itemId = category.id
                                                    categoryList.add(amsFilterModel)
                                                }
                                                customPageDateValue.categoryList = categoryList
                                            }

                                            customAdapter.addCustomView(contentIndex, customPageDateValue)
                                            contentIndex++
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        // page is replaced with a new value, so the header block
                                        // and this empty TITLE block are separate adapter entries.
                                        page = AMSCustomPagesValue()
                                        page.itemType = AMSCustomPagesValue.CustomPagesType.TITLE
                                        page.textValue = ""
                                    } else {
                                        page.textValue = valuePageList[i].value?.title?.text!!
                                    }

                                }

                                "heading" -> {
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.HEADING
                                    page.textValue = valuePageList[i].value?.heading?.text!!
                                    // Only "left", "right" and "center" are mapped; an empty or
                                    // other value leaves the alignment at its default.
                                    val textAlign = valuePageList[i].style?.textAlign ?: ""
                                    if (textAlign.isNotEmpty()) {
                                        when (textAlign) {
                                            "left" -> {
                                                page.textAlign = AMSCustomPagesValue.PageTextAlign.LEFT
                                            }
                                            "right" -> {
                                                page.textAlign =
                                                    AMSCustomPagesValue.PageTextAlign.RIGHT
                                            }
                                            "center" -> {
                                                page.textAlign =
                                                    AMSCustomPagesValue.PageTextAlign.CENTER
                                            }
                                        }

                                    }

                                }

                                "paragraph" -> {
                                    try {
                                        page.itemType = AMSCustomPagesValue.CustomPagesType.TEXT
                                        // Removes empty bold and italic tags and paragraphs that
                                        // hold only a line break, so they do not show as blank
                                        // lines. A null paragraph throws and is caught, leaving
                                        // the block typed TEXT with no text.
                                        page.textValue = valuePageList[i].value?.paragraph?.text!!.replace("<strong></strong>","").replace("<em></em>","")
                                            .replace("<p><br></p>","")
                                            .replace("<p><em><br></em></p>","")
                                            .replace("<p><em><strong><br></strong></em></p>","")
                                            .replace("<p><strong><em><br></em></strong></p>","")
                                            .replace("<p><strong><br></strong></p>","")
                                    } catch (e:Exception) { CommonUtils.showException(e) }


                                }

                                "code" -> {
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.CODE
                                    page.textValue = valuePageList[i].value?.code?.text!!

                                }

                                "custom_video" -> {
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.VIDEO
                                    // An uploaded file is resolved through getAPIPageUrl;
                                    // otherwise the external videoSourceUrl is used as given, or
                                    // an empty link.
                                    if (valuePageList[i].value?.customVideo?.videoSourceFile != null) {
                                        page.link = APIData.getInstance().getAPIPageUrl(
                                            valuePageList[i].value?.customVideo?.videoSourceFile?.sourceFile ?: "",requireContext())

                                    } else
                                    {
                                        page.link = valuePageList[i].value?.customVideo?.videoSourceUrl?.sourceFile ?: ""
                                    }
                                    if (valuePageList[i].value?.customVideo?.imageThumbNail?.sourceFile != null) {
                                        page.imageLink = APIData.getInstance().getAPIPageUrl(
                                            valuePageList[i].value?.customVideo?.imageThumbNail?.sourceFile
                                                ?: "",requireContext()
                                        )
                                    } else {
                                        page.imageLink = ""
                                    }

                                    // Sizes are parsed from integer strings. Without a height both
                                    // sizes are 0 and any width is ignored; with a height but no
                                    // width, the width is 0.
                                    if (!valuePageList[i].style?.height.isNullOrEmpty()) {
                                        val height = valuePageList[i].style?.height!!.toInt()
                                        page.imageHeight = height.toFloat()
                                        page.imageWidth = valuePageList[i].style?.width?.toInt()?.toFloat() ?: 0.toFloat()

                                    } else {

                                        page.imageHeight = 0.toFloat()
                                        page.imageWidth = 0.toFloat()
                                    }
                                    AMSUtils.showLogs(
                                        APIData.getInstance().getAPIPageUrl(
                                            valuePageList[i].value?.customVideo?.imageThumbNail?.sourceFile
                                                ?: ""
                                                ,requireContext()
                                        )
                                    )
                                    AMSUtils.showLogs(
                                        APIData.getInstance().getAPIPageUrl(
                                                valuePageList[i].value?.customVideo?.videoSourceFile?.sourceFile
                                                ?: ""
                                                ,requireContext()
                                        )
                                    )

                                }

                                "youtube_video" -> {
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.YOUTUBE_VIDEO
                                    if (valuePageList[i].value?.youtubeVideo?.videoId != null) {
                                        // Only the id is stored in the content, and link becomes
                                        // the YouTube embed address for that id, or empty when the
                                        // id is missing.
                                        page.link = "https://www.youtube.com/embed/" + valuePageList[i].value?.youtubeVideo?.videoId

                                    } else {
                                        page.link = ""
                                    }

                                }

                                "vimeo_video" -> {
                                    // Vimeo and Facebook blocks reuse the YOUTUBE_VIDEO type, so
                                    // they render like YouTube blocks, each with its own embed
                                    // address in link.
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.YOUTUBE_VIDEO
                                    page.link = "https://player.vimeo.com/video/" + valuePageList[i].value?.vimeoVideo?.videoId

                                }

                                "facebook_video" -> {
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.YOUTUBE_VIDEO
                                    page.link = "https://www.facebook.com/plugins/video.php?href=" + valuePageList[i].value?.facebookVideo?.videoUrl

                                }

                                "spacer" -> {
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.SPACER
                                    page.heightValue = valuePageList[i].style?.height

                                }

                                "image" -> {
                                    try {
                                       // i is the index in the sorted list, disabled blocks
                                       // included. On a page, the image at index 1 becomes
                                       // FEATURE_IMAGE; every other image, and every image in a
                                       // post, is IMAGE.
                                       if (i==1 && !isPost)
                                           page.itemType = AMSCustomPagesValue.CustomPagesType.FEATURE_IMAGE
                                         else
                                           page.itemType = AMSCustomPagesValue.CustomPagesType.IMAGE

                                        page.imageLink = APIData.getInstance().getAPIPageUrl((valuePageList[i].value?.image?.sourceFile),requireContext())
                                        AMSUtils.showLogs(APIData.getInstance().getAPIPageUrl(valuePageList[i].value?.image?.sourceFile,requireContext()))
                                        page.aspectRatio=valuePageList[i].style?.aspectRatio


                                    } catch (e:Exception) {
                                        AMSUtils.showException(e)
                                    }
                                }
                                "gallery" ->
                                {

                                    page.itemType = AMSCustomPagesValue.CustomPagesType.GALLERY
                                    val imageListString = java.util.ArrayList<String>()
                                    val valueList = valuePageList[i].value?.gallery
                                    if (valueList != null) {
                                        // Gallery entries without a sourceFile are dropped; the
                                        // image list, columns and aspect ratio are set only when
                                        // the gallery list exists.
                                        for (j in 0 until valueList.size) {
                                            valueList[j].sourceFile?.let {
                                                imageListString.add(APIData.getInstance().getAPIPageUrl(it,requireContext()))
                                            }
                                        }
                                        page.imageList = imageListString
                                        page.column=valuePageList[i].style?.column
                                        page.aspectRatio=valuePageList[i].style?.aspectRatio

                                    }
                                }

                                "button" -> {
                                    // A colour object's app_data takes precedence; otherwise a
                                    // plain colour string is converted with "1" as the second
                                    // argument. With neither, the colour stays unset, and text
                                    // colour follows the same order.
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.BUTTON
                                    page.textValue = valuePageList[i].value?.button?.text!!
                                    if (valuePageList[i].style?.buttonColorObject?.app_data != null) {
                                        page.buttonColor = AMSCustomColorUtils
                                            .getCustomBackgroundColor(
                                                valuePageList[i].style?.buttonColorObject?.app_data!!
                                            )
                                    } else {
                                        valuePageList[i].style?.buttonColor?.let {
                                            page.buttonColor =
                                                AMSCustomColorUtils.getCustomColorString(it, "1")
                                        }
                                    }
                                    if (valuePageList[i].style?.textColorObject?.app_data != null) {

                                        page.textColor = AMSCustomColorUtils
                                            .getCustomTextColor(
                                                valuePageList[i].style?.textColorObject!!.app_data!!
                                            )

                                    } else {
                                        valuePageList[i].style?.textColor?.let {
                                            page.textColor =
                                                AMSCustomColorUtils.getCustomColorString(it, "1")
                                        }
                                    }
                                    // link holds the action kind and target its value;
                                    // onButtonClick dispatches on these two fields.
                                    page.link = valuePageList[i].value?.button?.link

                                    page.target = valuePageList[i].value?.button?.target

                                }

                                "separator" -> {
                                    // Same colour precedence as buttons: colorObject.app_data
                                    // first, then the plain colour string.
                                    page.itemType = AMSCustomPagesValue.CustomPagesType.SEPARATOR
                                    page.heightValue = valuePageList[i].style?.height
                                    if (valuePageList[i].style?.colorObject?.app_data != null) {
                                        page.color = AMSCustomColorUtils
                                            .getCustomBackgroundColor(
                                                valuePageList[i].style?.colorObject?.app_data!!
                                            )
                                    } else {
                                        valuePageList[i].style?.color?.let {
                                            page.color =
                                                AMSCustomColorUtils.getCustomColorString(it, "1")
                                        }
                                    }

                                }
                            }
                        }
                        // Runs after every branch, including the empty TITLE that follows a post
                        // header.
                        customAdapter.addCustomView(contentIndex, page)
                        contentIndex += 1

                    }

                }

                // The tag list goes at the current contentIndex, after all blocks, and only for
                // posts with showTag on and at least one tag.
                if (showTag && isPost) {
                    val tagsSet = AMSCustomPagesValue()
                    if (pageDetail.tags!!.size > 0) {
                        val tagsList = ArrayList<AMSFilterModel>()
                        for (tag in pageDetail.tags!!) {
                            val amsFilterModel = AMSFilterModel()
                            amsFilterModel.itemName = tag.name
                            amsFilterModel.itemId = tag.id
                            tagsList.add(amsFilterModel)
                        }
                        tagsSet.itemType = AMSCustomPagesValue.CustomPagesType.TAG_LIST
                        tagsSet.tagsList = tagsList
                        AMSUtils.showLogs("Tag added --- $contentIndex")
                        customAdapter.addCustomView(contentIndex, tagsSet)
                    }
                }

            } catch (e: Exception) {
                // An exception stops the block loop, but the blocks added so far still show
                // because the adapter is installed below either way.
                AMSUtils.showException(e)
                binding.progressBar1.visibility = View.GONE
            }
            // The adapter must be set before createPageView builds the view from it.
            binding.custPagesView.setViewAdapter(customAdapter)
            binding.custPagesView.createPageView()

            // Related posts need both the flag and a post. The view model gets this fragment as
            // pageListener before the list container is created and the query starts.
            if (showRelatedPost && isPost) {
                viewModel.pageListener = this@PageDetailFragment
                binding.custPagesView.createPostList(false)
                getPostDataSort()
            }
            binding.progressBar1.visibility = View.GONE
        }
    }


    /**
     * Requests the page only when a connection is detected, and the result arrives through the
     * getPagesDetails observer; offline, it shows the no-internet view at once.
     */
    private fun getPageDetail(pageId: String) {
        token = CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())
        binding.progressBar1.visibility = View.VISIBLE
        if (AMSUtils.checkForInternet(requireContext())) {
            viewModel.getPagesDetails(token!!, pageId)
        } else {
            showNoInternet()
        }
    }

    /**
     * Requests the post only when a connection is detected, and the result arrives through the
     * getPostDetails observer. Unlike getPageDetail, it keeps the token local and does not touch
     * the spinner.
     */
    private fun getPostDetail(postId: String) {
        val masterToken = CMSSharePreferences.getStringSharedPreferences("masterToken", requireContext())

        if (AMSUtils.checkForInternet(requireContext())) {
            viewModel.getPostDetails(masterToken, postId)
        } else {
            showNoInternet()
        }
    }


    /**
     * Inflates the binding without attaching it to the container; the fragment's view is attached
     * by the framework.
     */
    override fun getFragmentBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ) = FragmentPagesDetailBinding.inflate(inflater, container, false)


    /**
     * Builds the repository on an ApiInterface created by BaseFragment's remoteDataSource.
     */
    override fun getFragmentRepository() =
        SplashRepository(
            remoteDataSource.buildApi(ApiInterface::class.java)
        )

    /**
     * Title bar left button taps are passed to BaseFragment's leftButtonHandle.
     */
    override fun onLeftButtonClick(leftButton: AMSTitleBar.LeftButtonType) {
        leftButtonHandle(leftButton, this)
    }

    override fun onItemClick(positionItem: AMSPageListValue) {

    }

    override fun onWebviewRedirection(url: String) {

    }

    override fun onRefreshButtonClick() {

    }

    /**
     * Dispatches on link. "page" and "post" open another detail fragment with the target as id,
     * posts also setting FROM_POST; "url" opens CustomWebFragment, "email" starts a mailto intent
     * and "phone" opens the dialer. An empty target or any other kind does nothing.
     */
    override fun onButtonClick(positionItem: AMSCustomPagesValue) {
        if (positionItem.link == "page" && !positionItem.target.isNullOrEmpty()) {
            AMSUtils.showLogs("button clicked")
            val fragment = PageDetailFragment()
            val bundle = Bundle()
            bundle.putString(API.PAGE_ID, positionItem.target)
            fragment.arguments = bundle
            addFragment(fragment)
        } else if (positionItem.link == "post" && !positionItem.target.isNullOrEmpty()) {
            AMSUtils.showLogs("post button clicked")
            val fragment = PageDetailFragment()
            val bundle = Bundle()
            bundle.putString(API.POST_ID, positionItem.target)
            bundle.putBoolean(API.FROM_POST, true)
            fragment.arguments = bundle
            addFragment(fragment)
        } else if (positionItem.link == "url" && !positionItem.target.isNullOrEmpty()) {
            AMSUtils.showLogs("button clicked")
            val fragment = CustomWebFragment()
            val bundle = Bundle()
            bundle.putString("url", positionItem.target)
            fragment.arguments = bundle
            addFragment(fragment)
        } else if (positionItem.link == "email" && !positionItem.target.isNullOrEmpty()) {
            AMSUtils.showLogs("button clicked - email")
            try {
                val url = "mailto:" + positionItem.target
                // ACTION_SENDTO with a mailto URI is offered only to apps that handle mail; if
                // none exists, startActivity throws and the exception is logged.
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.parse(url)
                }
                requireActivity().startActivity(intent)
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        } else if (positionItem.link == "phone" && !positionItem.target.isNullOrEmpty()) {
            AMSUtils.showLogs("button clicked - email")

            val data = Uri.parse("tel:" + positionItem.target)
            // ACTION_DIAL only fills in the number for the user and needs no call permission.
            val intent = Intent(Intent.ACTION_DIAL, data)
            try {
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }


    /**
     * Passes the tapped image view, its index and the gallery's URL list to GalleryActivity.
     */
    override fun onGalleyItemClick(imageList: List<String>, position: Int, imageView: ImageView) {
        startNewActivity(
            requireActivity(), GalleryActivity::class.java, position, imageView, imageList
        )
    }

    private fun <A : Activity> startNewActivity(
        from: Activity,
        to: Class<A>?,
        position: Int,
        imageView: ImageView,
        imageList: List<String>
    ) {
        // Shared-element transitions pair views by transition name, so the receiving screen needs
        // a view with the same name for the image to animate.
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
            from, imageView, "sharedTransition"
        )
        val imageArrayList = ArrayList(imageList)
        val intent = Intent(from, to)
        // viewPosition carries the tapped index and imageList a copy of the URLs as an ArrayList,
        // the type putStringArrayListExtra needs.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putExtra("viewPosition", position)
        intent.putStringArrayListExtra("imageList", imageArrayList)
        from.startActivity(intent, options.toBundle())
    }

    /**
     * Called through PostPagingListener when paging times out, and shows the same view as a failed
     * page request.
     */
    override fun showTimeOut() {
        showTimeOutView()
    }

    private fun showTimeOutView() {
        binding.custPagesView.showTimeOut()
        binding.progressBar1.visibility = View.GONE
    }

    /**
     * Like showTimeOutView, but passes true to showTimeOut; used when no connection is detected
     * before a request.
     */
    private fun showNoInternet() {

        binding.custPagesView.showTimeOut(true)
        binding.progressBar1.visibility = View.GONE
    }

    override fun loadCategoryandTags(valueList: ValueListFilter) {

    }

    override fun loadPostList(item: GetAllPagesResponseList) {

    }

    /**
     * Opens PostBlogListFragment for the tapped category or tag. It passes a one-element id list
     * under CATEGORY_ID or TAG_ID and the name as POST_TITLE; an empty id does nothing.
     */
    override fun onCatTagItemClick(itemId: String, name: String, isCategory: Boolean) {
        if (itemId.isNotEmpty()) {
            val fragment = PostBlogListFragment()
            val selectedList = java.util.ArrayList<String>()
            selectedList.add(itemId)
            val bundle = Bundle()
            if (isCategory) {
                bundle.putStringArrayList(API.CATEGORY_ID, selectedList)

            } else {
                bundle.putStringArrayList(API.TAG_ID, selectedList)
            }

            bundle.putString(API.POST_TITLE, name)
            fragment.arguments = bundle
            addFragment(fragment)

        }

    }

    /**
     * A tapped related post opens a new detail fragment in post mode; items without an id are
     * ignored.
     */
    override fun onItemPostClick(positionItem: AMSPostListValue) {
        if (!positionItem.itemId.isNullOrEmpty()) {
            AMSUtils.showLogs("post Blog clicked")
            val fragment = PageDetailFragment()
            val bundle = Bundle()
            bundle.putString(API.POST_ID, positionItem.itemId)
            bundle.putBoolean(API.FROM_POST, true)
            fragment.arguments = bundle
            addFragment(fragment)
        }
    }

    /**
     * Forwards every pause to the page view; onHiddenChanged covers the case where the fragment is
     * only hidden.
     */
    override fun onPause() {
        super.onPause()
        AMSUtils.showLogs("Inside on Pause----")
        binding.custPagesView.onPause()

    }

    /**
     * Hiding a fragment does not call onPause, so the page view is paused and resumed here, and
     * APIData.postID is set while the fragment is visible and cleared when it is hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        CommonUtils.showLogsError("OnHidden")
        if (hidden) {
            binding.custPagesView.onPause()
        } else {
            binding.custPagesView.onResume()

        }
        leaveOutOwnPost(!hidden)
    }

    /**
     * Clears APIData.postID when the view is destroyed, but only if it still names this post.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        leaveOutOwnPost(false)
    }

    /**
     * APIData.postID, the post that the paging source leaves out, is this post only while this
     * detail is shown: its related posts leave it out, and every other list shows it.
     */
    private fun leaveOutOwnPost(leaveOut: Boolean) {
        val data = APIData.getInstance()
        // Clearing only when the value equals this post's id means a screen being left never wipes
        // the id of the screen now showing. Example: with postID set to p2, hiding the detail for
        // p1 leaves p2 in place. Clearing writes an empty string, not null.
        if (leaveOut) data.postID = getPostId else if (data.postID == getPostId) data.postID = ""
    }


}
