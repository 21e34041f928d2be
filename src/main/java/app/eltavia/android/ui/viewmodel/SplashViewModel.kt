/*
 * Connects the screens to SplashRepository. Each fetch method starts a coroutine in
 * viewModelScope, waits for the repository's result and sets it on a private MutableLiveData,
 * which screens observe through a read-only getter. The fetches are independent and can run at the
 * same time. A Paging pipeline builds a PostPagingSource from the current query and page listener;
 * setQueryMap replaces the query and invalidates the live source so the list restarts.
 * setPageListener must be called before the list is first collected.
 */
package app.eltavia.android.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn
import app.eltavia.android.network.API
import app.eltavia.android.network.Resource
import app.eltavia.android.network.response.Categories
import app.eltavia.android.network.response.GetAllPagesResponseList
import app.eltavia.android.network.response.InitApiResponse
import app.eltavia.android.network.response.MasterTokenResponse
import app.eltavia.android.network.response.Tags
import app.eltavia.android.network.response.settingsResponse.SettingsResponse
import app.eltavia.android.repository.SplashRepository
import app.eltavia.android.ui.adapters.PostPagingSource
import app.eltavia.android.ui.listener.PostPagingListener
import com.obvomex.baselibrary.custompost.AMSPostListValue
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Requests of the app's screens, each result published as a Resource, and the paged post list.
 */
class SplashViewModel(private val repository: SplashRepository) : ViewModel() {

    /**
     * Each result has a private mutable holder and a read-only view of it, so only this class
     * publishes values.
     */
    private val _getTokenResponse = MutableLiveData<Resource<MasterTokenResponse>>()
    val getTokenResponse: LiveData<Resource<MasterTokenResponse>> get() = _getTokenResponse

    private val _getInitApi = MutableLiveData<Resource<InitApiResponse>>()
    val getInitApi: LiveData<Resource<InitApiResponse>> get() = _getInitApi

    private val _getSetting = MutableLiveData<Resource<SettingsResponse>>()
    val getSetting: LiveData<Resource<SettingsResponse>> get() = _getSetting

    private val _getAllCategories = MutableLiveData<Resource<List<Categories>>>()
    val getAllCategories: LiveData<Resource<List<Categories>>> get() = _getAllCategories

    private val _getAllTags = MutableLiveData<Resource<List<Tags>>>()
    val getAllTags: LiveData<Resource<List<Tags>>> get() = _getAllTags

    private val _getAllPages = MutableLiveData<Resource<List<GetAllPagesResponseList>>>()
    val getAllPages: LiveData<Resource<List<GetAllPagesResponseList>>> get() = _getAllPages

    private val _getPagesDetails = MutableLiveData<Resource<GetAllPagesResponseList>>()
    val getPagesDetails: LiveData<Resource<GetAllPagesResponseList>> get() = _getPagesDetails

    private val _getPostDetails = MutableLiveData<Resource<GetAllPagesResponseList>>()
    val getPostDetails: LiveData<Resource<GetAllPagesResponseList>> get() = _getPostDetails

    /**
     * viewModelScope runs on the main thread, so setting value here is allowed, and the coroutine
     * is cancelled when the ViewModel is cleared. Calling twice runs two requests, and whichever
     * finishes last sets the value. The method returns the Job.
     */
    fun getToken() = viewModelScope.launch {
        _getTokenResponse.value = repository.getToken()
    }

    fun getInitApi(token: String) = viewModelScope.launch {
        _getInitApi.value = repository.getInitApi(token)
    }

    fun getSettings(token: String) = viewModelScope.launch {
        _getSetting.value = repository.getSettings(token)
    }

    fun getAllCategories(token: String) = viewModelScope.launch {
        _getAllCategories.value = repository.getAllCategories(token)
    }

    fun getAllTags(auth: String) = viewModelScope.launch {
        _getAllTags.value = repository.getAllTags(auth)
    }

    fun getAllPages(token: String) = viewModelScope.launch {
        _getAllPages.value = repository.getAllPages(token)
    }

    fun getPagesDetails(token: String, pageId: String) = viewModelScope.launch {
        _getPagesDetails.value = repository.getPages(token, pageId)
    }

    fun getPostDetails(token: String, postId: String) = viewModelScope.launch {
        _getPostDetails.value = repository.getPost(token, postId)
    }

    // Set both as a property and through setPageListener()
    @set:JvmName("assignPageListener")
    var pageListener: PostPagingListener? = null

    fun setPageListener(listener: PostPagingListener) {
        pageListener = listener
    }

    /**
     * Stored as passed, not copied. The paging factory reads it each time it builds a new source.
     */
    private var queryMap: HashMap<String, String> = HashMap()
    private var currentSource: PostPagingSource? = null

    /**
     * Takes the query of the post list and reloads the list from its first page.
     */
    fun setQueryMap(queryData: HashMap<String, String>) {
        queryMap = queryData
        // Invalidating makes the Pager call the factory again, which builds a source with the new
        // map and loads from the first page. Before the list is collected there is no source yet,
        // so the first source simply uses this map.
        currentSource?.invalidate()
    }

    /**
     * Each page holds API.POST_LIMIT posts. cachedIn keeps loaded pages in viewModelScope, so a
     * new collector, such as a recreated screen, gets them without reloading. The factory records
     * each source in currentSource for setQueryMap, and it fails with a NullPointerException if
     * pageListener is still null.
     */
    val listData: Flow<PagingData<AMSPostListValue>> = Pager(
        config = PagingConfig(pageSize = API.POST_LIMIT),
        pagingSourceFactory = {
            PostPagingSource(repository, queryMap, pageListener!!).also { currentSource = it }
        }
    ).flow.cachedIn(viewModelScope)
}
