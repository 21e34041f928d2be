/*
 * Declares the REST calls as a Retrofit interface; RemoteDataSource.buildApi turns it into a
 * client rooted at BASE_URL. Every method is a suspend GET whose headers the caller supplies per
 * call, and returns the parsed body directly, so a non-2xx reply surfaces as a thrown
 * HttpException rather than a value.
 */
package app.eltavia.android.network

import app.eltavia.android.network.response.Categories
import app.eltavia.android.network.response.GetAllPagesResponseList
import app.eltavia.android.network.response.GetAllPostResponse
import app.eltavia.android.network.response.InitApiResponse
import app.eltavia.android.network.response.MasterTokenResponse
import app.eltavia.android.network.response.Tags
import app.eltavia.android.network.response.settingsResponse.SettingsResponse

import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface ApiInterface {
    @GET("settings")
    suspend fun getSettings(
        @HeaderMap headers: Map<String, String>
    ): SettingsResponse

    @GET("master-token")
    suspend fun getToken(
        @HeaderMap headers: Map<String, String>
    ): MasterTokenResponse

    @GET("get-latest-timestamp")
    suspend fun getInitApi(
        @HeaderMap headers: Map<String, String>
    ): InitApiResponse

    @GET("posts")
    suspend fun getAllPosts(
        @HeaderMap headers: Map<String, String>,
    ): List<GetAllPagesResponseList>

    @GET("pages")
    suspend fun getAllPages(
        @HeaderMap headers: Map<String, String>,
    ): List<GetAllPagesResponseList>

    @GET("categories")
    suspend fun getAllCategories(
        @HeaderMap headers: Map<String, String>,
    ): List<Categories>

    @GET("tags")
    suspend fun getAllTags(
        @HeaderMap headers: Map<String, String>,
    ): List<Tags>

    /**
     * Each queryData entry becomes a query parameter; the trailing slash makes this path distinct
     * from the "posts" call above.
     */
    @GET("posts/")
    suspend fun getAllPostsQuery(
        @HeaderMap headers: Map<String, String>,
        @QueryMap queryData: Map<String,String>
    ):GetAllPostResponse

    /**
     * The leading slash drops any path in the base URL: a base of host/x/ resolves this to
     * host/api/posts/7 for id 7. getPages resolves the same way.
     */
    @GET("/api/posts/{id}")
    suspend fun getPost(
        @HeaderMap headerMap: Map<String, String>, @Path("id") id: String
    ): GetAllPagesResponseList

    @GET("/api/pages/{id}")
    suspend fun getPages(
        @HeaderMap headerMap: Map<String, String>, @Path("id") id: String
    ): GetAllPagesResponseList
}
