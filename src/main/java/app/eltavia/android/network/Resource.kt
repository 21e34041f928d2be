package app.eltavia.android.network

import app.eltavia.android.network.response.ErrorBody

/**
 * Call outcome: Success holds the value; Failure holds a network-error flag, optional status code
 * and error body.
 */
sealed class Resource<out T>{
    data class Success<out T>(val value: T):Resource<T>()

    data class Failure(
        val isNetworkError:Boolean,
        val errorCode:Int?,
        val errorBody: ErrorBody?
    ):Resource<Nothing>()

    companion object
}
