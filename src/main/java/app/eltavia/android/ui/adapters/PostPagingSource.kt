/*
 * Loads pages of posts for Paging. It turns a 1-based page number into a skip offset written into
 * the shared query map, calls the repository, and converts the response into list items. On
 * success, only published posts whose id differs from APIData's postID become items, and each kept
 * post and the category/tag filter also go to the listener. Failures become LoadResult.Error, and
 * the listener shows a timeout only for a network error on the first page.
 */
package app.eltavia.android.ui.adapters

import androidx.paging.PagingSource
import androidx.paging.PagingState

import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.Resource
import app.eltavia.android.network.models.ValueListFilter
import app.eltavia.android.network.response.GetAllPostResponse
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.listener.PostPagingListener

import com.obvomex.baselibrary.custompost.AMSPostListValue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * queryMap is changed on every load, so the caller's map keeps the last skip value written.
 */
class PostPagingSource(private val apiService: SplashRepository, private val queryMap: HashMap<String, String>, private val pagingListener: PostPagingListener) : PagingSource<Int, AMSPostListValue>() {
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AMSPostListValue> {
        return try {
            // A null key means the initial load, which starts at page 1.
            val nextPageNumber = params.key ?: 1
            val showDate = APIData.getInstance().showPublishDateListing
            // The !! throws if tokenMaster is null, and the catch below turns that into
            // LoadResult.Error.
            val tokenMaster = APIData.getInstance().tokenMaster!!
            // With a limit of 10, page 1 sends skip 0 and page 3 sends skip 20.
            queryMap["skip"] = ((nextPageNumber - 1) * API.POST_LIMIT).toString()
            // No page exists before page 1, so backward loading stops there.
            val prevKey=if (nextPageNumber==1){null}else{nextPageNumber-1}
            when (val response = apiService.getAllPostsQuery(tokenMaster,queryMap)) {
                is Resource.Failure -> {
                    if (response.isNetworkError) {
                        // Later pages that fail end in the error result without the timeout
                        // prompt.
                        if (nextPageNumber == 1) {
                            pagingListener.showTimeOut()
                        }
                    }
                    LoadResult.Error(Exception("Please try again later"))
                }

                is Resource.Success -> {
                    val gson: Gson = Gson()
                    // Writing response.value back to JSON and parsing it with the TypeToken
                    // converts the repository's result into GetAllPostResponse.
                    val json: String = gson.toJson(response.value);
                    val modelType = object : TypeToken<GetAllPostResponse?>() {}.type
                    val getAllPostResponse: GetAllPostResponse = gson.fromJson(json, modelType)
                    var nextKey: Int? = if (getAllPostResponse.listposts.isNullOrEmpty()) null else nextPageNumber + 1
                    // A page shorter than the limit is the last one
                    if (nextKey != null && getAllPostResponse.listposts!!.size < API.POST_LIMIT) {
                        nextKey = null
                    }
                    val mProcessDataList = ArrayList<AMSPostListValue>()
                    val mDataList =
                        ArrayList<AMSPostListValue>()
                    if (getAllPostResponse.listposts != null) {
                        for (posts in getAllPostResponse.listposts!!) {
                            var localValues = AMSPostListValue()
                            if (posts.status != null) {
                                if (posts.status.equals("publish")) {
                                    // Skips the post whose id matches the one APIData currently
                                    // holds.
                                    if (APIData.getInstance().postID != posts.id) {
                                        localValues.itemTitle = posts.title
                                        localValues.itemId = posts.id
                                        localValues.itemDate = posts.createdAt
                                        localValues.itemImageUrl =
                                            APIData.getInstance().getAPIPageUrl(posts.sourceFile, null)
                                        localValues.isFeatured = posts.isFeatured
                                        localValues.showDate =
                                            showDate == 1
                                        mProcessDataList.add(localValues)
                                        // The listener gets each kept post raw, in the same order
                                        // as the items.
                                        pagingListener.loadPostList(posts)
                                    }
                                }
                            }

                        }
                        val filterModel = ValueListFilter()
                        // A response with a post list but null attributes throws here and surfaces
                        // as LoadResult.Error.
                        if (getAllPostResponse.attributes!!.isNotEmpty()) {
                            for (attribute in getAllPostResponse.attributes!!) {
                                if (attribute.id.equals("category")) {
                                    filterModel.categoriesList = attribute.values
                                } else if (attribute.id.equals("post_tag")) {
                                    filterModel.tagList = attribute.values
                                }
                            }
                        }
                        // Sent for every page that has a post list, even when no attribute matched
                        // and both lists stay unset.
                        pagingListener.loadCategoryandTags(filterModel)
                    }
                    mDataList.addAll(mProcessDataList)
                    // The page can hold fewer items than the server sent, because unpublished and
                    // matching posts are dropped; nextKey still follows the raw list size.
                    LoadResult.Page(data = mDataList, prevKey= prevKey, nextKey =nextKey)

                }
            }

        }

        catch (e: Exception) {
            LoadResult.Error(e)
        }

    }
    /**
     * Ignores the anchor position, so every refresh reloads from page 1.
     */
    override fun getRefreshKey(state: PagingState<Int, AMSPostListValue>): Int? {
        AMSUtils.showLogs("In refresh Listener")
        return 1

    }
}
