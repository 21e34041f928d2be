/*
 * Sends debug and error lines to Logcat under one tag. showException adds the stack trace and uses
 * toString when the exception has no message.
 */
package com.obvomex.baselibrary.utils

import android.util.Log

/**
 * Logging helpers of the library.
 */
object CommonUtils {
    private const val TAG = "AMSLibrary"

    fun showLogs(message: String) {
        Log.d(TAG, message)
    }

    fun showLogsError(message: String) {
        Log.e(TAG, message)
    }

    fun showException(e: Exception) {
        Log.e(TAG, e.message ?: e.toString(), e)
    }
}
