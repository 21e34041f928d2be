/*
 * Exposes a paged flow of all-apps results and a logout call, both served by the AdminInterface
 * given at construction. setAllAppsListener must be called before the first page is collected,
 * because the paging source factory force-unwraps the listener. body is read each time a paging
 * source is created, so changing it only affects later refreshes. The logout result is published
 * through the logoutService LiveData.
 */
package app.eltavia.android.ui.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.cachedIn
import app.eltavia.android.network.API
import app.eltavia.android.network.AdminInterface
import app.eltavia.android.network.response.AllAppsResponse
import app.eltavia.android.network.response.LogOutResponse
import app.eltavia.android.ui.adapters.AllAppsPagingSource
import app.eltavia.android.ui.listener.AllAppsListener
import kotlinx.coroutines.launch
import retrofit2.Response

class AdminViewModel(private val api: AdminInterface) : ViewModel() {


    private var allappListener: AllAppsListener? = null
    fun setAllAppsListener(listener: AllAppsListener) {
        this.allappListener = listener
    }

    var body: String = ""
    /**
     * PagingConfig's default initial load is three pages, so the first request asks for 60 items
     * and later ones for 20; cachedIn shares loaded pages across collectors within viewModelScope.
     */
    val listData = Pager(
        config = PagingConfig(pageSize = 20),
        pagingSourceFactory = { AllAppsPagingSource(api, body,allappListener!!) }
    ).flow.cachedIn(viewModelScope)


    private val _getSearch = MutableLiveData<Response<AllAppsResponse>>()
    val getSearch: LiveData<Response<AllAppsResponse>>
        get() = _getSearch


    /**
     * Built on every call, so the current API.AMSAdminToken is read at request time.
     */
    private fun getHeaders(): HashMap<String, String> {
            val map = HashMap<String, String>()
            map["Authorization"] = "Bearer " + API.AMSAdminToken
            map["key"] = "YOUR_API_KEY"
            map["Content-Type"] = "application/json"
            map["X-App-Device-Type"] = "android"
            return map;
        }

    private val _getLogout = MutableLiveData<Response<LogOutResponse>>()
    val logoutService: LiveData<Response<LogOutResponse>>
    get() = _getLogout

    fun logoutService() = viewModelScope.launch{
        _getLogout.value = api.logoutApps(getHeaders())
    }

}
