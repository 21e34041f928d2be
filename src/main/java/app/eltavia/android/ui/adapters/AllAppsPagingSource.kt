/*
 * Runs paged loading of the admin's app list for the Android Paging library, fetching 20 apps per
 * page that match the current search text. Each load sends an auth-header POST through
 * AdminInterface.fetchApps and copies each returned app into a new AMSAllAppValue. Pages are
 * numbered from 1. A 401, whether from the HTTP status or the body code, tells the listener about
 * a login failure before the load ends in an error.
 */
package app.eltavia.android.ui.adapters

import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingSource
import androidx.paging.PagingState

import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.network.API
import app.eltavia.android.network.AdminInterface
import app.eltavia.android.network.models.AllAppsModel
import app.eltavia.android.ui.listener.AllAppsListener

import com.obvomex.baselibrary.myapp.AMSAllAppValue

class AllAppsPagingSource(
    private val apiService: AdminInterface,
    var search: String,
    private val pagingListener: AllAppsListener
) : PagingSource<Int, AMSAllAppValue>() {

    @OptIn(ExperimentalPagingApi::class)
    override fun getRefreshKey(state: PagingState<Int, AMSAllAppValue>): Int? {
        // A refresh always restarts from page 1, whatever position was last shown.
        return 1
    }

    /**
     * A new map is built on every call, so the bearer token is read from API each time a page
     * loads.
     */
    private fun getHeaders(): HashMap<String, String> {
        var headers: HashMap<String, String> = HashMap()
        headers["Authorization"] = "Bearer ${API.getAMSAdminToken()}"
        headers["key"] = "YOUR_API_KEY"
        headers["Content-Type"] = "application/json"
        headers["X-App-Device-Type"] = "android"
        return headers
    }

    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, AMSAllAppValue> {
        return try {
            // The first load has no key, so it starts at page 1.
            val page = params.key ?: 1
            // The page size of 20 here must match the 20 used for the next-key check below.
            val model = AllAppsModel(page, 20, search, API.getAppProductType())
            var response = apiService.fetchApps(getHeaders(), model)
            if (response.isSuccessful) {
                if (response.body()?.code != null && response.body()?.code == 200) {
                    var apps = arrayListOf<AMSAllAppValue>()
                    val data = response.body()?.data ?: emptyList()
                    apps.addAll(data.map {
                        val app = AMSAllAppValue()
                        app.app_name = it.app_name
                        app.id = it.id
                        app.client_id = it.client_id
                        app.client_secret = it.client_secret
                        app.image = it.image
                        // Only the technology field is converted through AMSUtils; the other
                        // fields are copied as they are.
                        app.website_technology = AMSUtils.getTechString(it.website_technology)
                        return@map app
                    })
                    // Page 3 returning 20 items gets keys 2 and 4. Page 1 returning 7 items gets
                    // neither key, so no further pages are requested.
                    AMSUtils.showLogs("All Apps Code ${response.body()?.code}")
                    // A full page of 20 items means there may be another page
                    return LoadResult.Page(
                        apps,
                        prevKey = if (page == 1) null else page - 1,
                        if ((response.body()!!.data.isNotEmpty()) && response.body()!!.data.size >= 20) page + 1 else null
                    )
                } else if ((response.body()?.code != null && response.body()?.code == 401))
                    // A successful HTTP reply can still carry 401 in its body, and that is treated
                    // the same as an HTTP 401.
                    pagingListener.onLoginError()
            } else if (response.code() == 401)
                pagingListener.onLoginError()
            // This is reached for a non-200 body code or an unsuccessful HTTP reply; only a 401
            // ends the session.
            return LoadResult.Error(Exception("Null Pointer"))
        } catch (exception: Exception) {
            // Failures thrown by the request or the mapping are logged and returned as the error,
            // so the pager shows an error state instead of crashing.
            exception.printStackTrace()
            AMSUtils.showLogs("Error Inside All Apps")
            return LoadResult.Error(exception)

        }
    }
}
