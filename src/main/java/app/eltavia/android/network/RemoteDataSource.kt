/*
 * Builds a Retrofit client for any service interface, with a new OkHttp client on every call: body
 * logging outside the live environment, Sentry capture of failed replies and 20-second connect and
 * read timeouts.
 */
package app.eltavia.android.network

import io.sentry.HttpStatusCodeRange
import io.sentry.android.okhttp.SentryOkHttpInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class RemoteDataSource
{
    companion object {
        /**
         * Read when buildApi runs, so reassigning it affects only clients built afterwards.
         */
        var BASE_URL = API.BASE_URL
    }

    fun <Api> buildApi(
        api:Class<Api>,
    ):Api
    {
        val retrofit = Retrofit.Builder().baseUrl(BASE_URL)
        val httpClient = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor()
        // Any environment value other than exactly "live" logs full bodies and headers.
        if(API.AMS_ENVIRONMENT != "live") {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
        }
        else {
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        }
        httpClient.addInterceptor(loggingInterceptor)
        // Responses with status 400 through 599 are reported to Sentry as failed requests.
        val sentryInterceptor = SentryOkHttpInterceptor(
            captureFailedRequests = true,
            failedRequestStatusCodes = listOf(HttpStatusCodeRange(400, 599))
        )
        httpClient.addInterceptor(sentryInterceptor)
        httpClient.connectTimeout(20, TimeUnit.SECONDS)
        httpClient.readTimeout(20, TimeUnit.SECONDS)
        return retrofit
            .client(httpClient.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(api)
    }
}
