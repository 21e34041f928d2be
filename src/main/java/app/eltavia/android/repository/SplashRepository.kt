/*
 * Wraps each backend call of ApiInterface in safeApiCall, which runs it on the IO dispatcher and
 * turns exceptions into Resource.Failure. The token call sends only the client headers, and every
 * other call adds the bearer token and the language. These headers are built fresh on each call,
 * so a changed API.getLanguageAPI() takes effect on the next request.
 */
package app.eltavia.android.repository

import app.eltavia.android.network.API
import app.eltavia.android.network.ApiInterface
import app.eltavia.android.network.Resource
import app.eltavia.android.network.response.ErrorBody
import com.google.gson.Gson
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The backend calls of the app's screens. Each returns Resource.Success with the body, or
 * Resource.Failure with the network flag, the HTTP code and the parsed error body.
 */
class SplashRepository(private val api: ApiInterface) {

    /**
     * Cancellation is rethrown rather than wrapped, so a cancelled caller stops instead of getting
     * a failure. Only IOException sets the network flag: a 404 gives Failure(false, 404, parsed
     * body), and a dropped connection gives Failure(true, null, null).
     */
    suspend fun <T> safeApiCall(apiCall: suspend () -> T): Resource<T> {
        return withContext(Dispatchers.IO) {
            try {
                Resource.Success(apiCall.invoke())
            } catch (throwable: Throwable) {
                when (throwable) {
                    is CancellationException -> throw throwable
                    is HttpException -> Resource.Failure(
                        false,
                        throwable.code(),
                        parseErrorBody(throwable.response()?.errorBody()?.string())
                    )
                    is IOException -> Resource.Failure(true, null, null)
                    else -> Resource.Failure(false, null, null)
                }
            }
        }
    }

    /**
     * Returns null for a null or empty body and for JSON Gson cannot map, so a bad error body
     * never hides the HTTP code.
     */
    private fun parseErrorBody(json: String?): ErrorBody? {
        if (json.isNullOrEmpty()) return null
        return try {
            Gson().fromJson(json, ErrorBody::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun clientHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        headers["client-id"] = API.AMS_CLIENT_ID
        headers["client-secret"] = API.AMS_CLIENT_SECRET
        return headers
    }

    /**
     * Starts from the client headers and adds the bearer token and the language on top.
     */
    private fun headers(token: String): HashMap<String, String> {
        val headers = clientHeaders()
        headers["Authorization"] = "Bearer $token"
        headers["lang"] = API.getLanguageAPI()
        return headers
    }

    /**
     * Only the client headers: this call is how a token is first obtained.
     */
    suspend fun getToken() = safeApiCall { api.getToken(clientHeaders()) }

    suspend fun getSettings(token: String) = safeApiCall { api.getSettings(headers(token)) }

    suspend fun getInitApi(token: String) = safeApiCall { api.getInitApi(headers(token)) }

    suspend fun getAllPostsQuery(token: String, queryMap: HashMap<String, String>) =
        safeApiCall { api.getAllPostsQuery(headers(token), queryMap) }

    suspend fun getAllCategories(token: String) = safeApiCall { api.getAllCategories(headers(token)) }

    suspend fun getAllTags(token: String) = safeApiCall { api.getAllTags(headers(token)) }

    suspend fun getAllPages(token: String) = safeApiCall { api.getAllPages(headers(token)) }

    suspend fun getPages(token: String, id: String) = safeApiCall { api.getPages(headers(token), id) }

    suspend fun getPost(token: String, id: String) = safeApiCall { api.getPost(headers(token), id) }
}
