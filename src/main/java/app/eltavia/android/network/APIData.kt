/*
 * Keeps app-wide state in one lazily created instance: settings and master token cached from
 * shared preferences, post-search history stored there as JSON, in-memory post and page maps, the
 * sort order and sub-categories. getSettingsData fills settingsData from preferences, and
 * getAPIPageUrl depends on it, calling it first whenever a context is supplied.
 */
package app.eltavia.android.network

import android.content.Context

import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.network.response.GetAllPagesResponseList
import app.eltavia.android.network.response.settingsResponse.SettingsResponse

import com.obvomex.baselibrary.custompages.AMSPageListValue
import com.google.gson.Gson

class APIData {
    companion object {
        /**
         * Created on the first getInstance call; every later call returns that same object, so all
         * fields below are shared by its callers.
         */
        private var instance: APIData? = null

        fun getInstance(): APIData {
                if (instance == null) {
                    instance = APIData()
                }
                return instance!!
            }
    }

    var settingsData: SettingsResponse? = null
    /**
     * Read from the "masterToken" preference only inside getSettingsData, in the same pass that
     * loads settingsData.
     */
    var tokenMaster: String? = null

    var showPublishDateListing = 1
    var postID: String? = ""

    var postSorting: SORTING = SORTING.DESC

    enum class SORTING {
        ASC, DESC, FEATURE
    }

    private var postSearchList: ArrayList<String>? = null
    private var postList: HashMap<String, GetAllPagesResponseList?> = HashMap<String, GetAllPagesResponseList?>()
    private var pageList: HashMap<String, GetAllPagesResponseList?> = HashMap<String,GetAllPagesResponseList?>()
    private var subCategories: List<AMSPageListValue>? =
        null

    // Loads the cached settings (and master token) from preferences when not yet in memory
    fun getSettingsData(context: Context): SettingsResponse? {
        // Preferences are read only while nothing is cached; once settingsData is set, later calls
        // return it without touching storage. A stored "0" leaves it null, so the next call reads
        // preferences again.
        if (settingsData == null) {
            val sharedPreferenceData =
                CMSSharePreferences.getStringSharedPreferences("settingsData", context)
            val gson = Gson()
            if (sharedPreferenceData != "0") {
                settingsData = gson.fromJson(
                    sharedPreferenceData,
                    SettingsResponse::class.java
                )
            }
            tokenMaster = CMSSharePreferences.getStringSharedPreferences("masterToken", context)
        }
        return settingsData
    }

    fun getPostSearchData(context: Context): ArrayList<String>? {
        // Reads preferences on every call, unlike getSettingsData; when the stored value is "0",
        // the list kept from an earlier call, or null, is returned.
        val sharedPreferenceData =
            CMSSharePreferences.getStringSharedPreferences("postSearch", context)
        val gson = Gson()
        if (sharedPreferenceData != "0") {
            postSearchList = gson.fromJson(
                sharedPreferenceData,
                ArrayList::class.java
            ) as ArrayList<String>?
        }
        return postSearchList
    }

    fun storePostSearchData(context: Context, arrayList: ArrayList<String>) {
        val gson = Gson()
        // Overwrites the whole "postSearch" entry with the JSON array, which getPostSearchData
        // parses back.
        val json = gson.toJson(arrayList)
        CMSSharePreferences.saveStringSharedPreferences(json, "postSearch", context)
    }

    /**
     * Joins aws_url/user_id/app_id/custom directory/url. For example "A", 5, 9, "d" and "p.json"
     * give "A/5/9/d/p.json". A null url returns "". Settings not yet in memory are loaded from
     * preferences through the context.
     */
    fun getAPIPageUrl(url: String?, context: Context?): String {
        if (url != null) {
            var pageUrl: String? = null
            try {
                // With a null context nothing is loaded, so only settings already in memory are
                // used.
                if (context != null) getSettingsData(context)
                if(settingsData!=null) {
                    pageUrl =
                        settingsData!!.aws_url.toString() + "/" + settingsData!!.user_id + "/" + settingsData!!.app_id + "/" + settingsData!!.aws_directory?.customCms?.customCms + "/" + url
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
            return pageUrl!!
        }
        return ""
    }

    /**
     * The getter hands out the live map, so changes through it alter the cached posts; the setter
     * swaps in the caller's map.
     */
    var postListHash: HashMap<String, GetAllPagesResponseList?>
        get() = postList
        set(postList) {
            this.postList = postList
        }

    var pageListHash: HashMap<String, GetAllPagesResponseList?>
        get() = pageList
        set(pageList) {
            this.pageList = pageList
        }

    /**
     * Set subCategoryList first, or reading it throws a NullPointerException.
     */
    var subCategoryList: List<AMSPageListValue>
        get() = subCategories!!
        set(catList) {
            this.subCategories = catList
        }
}
