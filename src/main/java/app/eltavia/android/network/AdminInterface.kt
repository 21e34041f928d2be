package app.eltavia.android.network

import app.eltavia.android.network.models.AllAppsModel
import app.eltavia.android.network.response.AllAppsResponse
import app.eltavia.android.network.response.LogOutResponse

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface AdminInterface {

    companion object {
        /**
         * Builds a new Retrofit and OkHttp client on every call. BASIC logging writes only each
         * admin request's line and its reply's status, never its headers (the admin token) or
         * bodies (the apps' credentials).
         */
        fun getApiService(): AdminInterface {
            val retrofit = Retrofit.Builder()
                .baseUrl(API.ADMIN_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
            val httpClient = OkHttpClient.Builder()
            val logging = HttpLoggingInterceptor()
            logging.level = HttpLoggingInterceptor.Level.BASIC
            httpClient.addInterceptor(logging)
            retrofit.client(httpClient.build())
            return retrofit.build().create(AdminInterface::class.java)
        }
    }

    /**
     * Paths are relative, so they are appended to ADMIN_BASE_URL.
     */
    @POST("user/user-app")
    suspend fun fetchApps(
        @HeaderMap headers: Map<String,String>,
        @Body body: AllAppsModel
    ): Response<AllAppsResponse>

    @POST("user/logout")
    suspend fun logoutApps(
        @HeaderMap headers: Map<String, String>
    ): Response<LogOutResponse>
}
