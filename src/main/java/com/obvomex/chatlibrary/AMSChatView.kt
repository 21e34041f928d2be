/*
 * Declares the chat screen contract that callers drive in order: set the chat configuration and an
 * events listener first, then call initChat or initLauncher, and forward back presses and activity
 * results so pending file requests get an answer.
 */
package com.obvomex.chatlibrary

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * A chat screen for one support service, chosen by the AMSChatValue given to setChatConfig.
 */
interface AMSChatView {
    fun setChatConfig(value: AMSChatValue)

    fun setChatEventsListener(listener: AMSChatListener)

    // Shows the configured chat (again).
    fun initChat(context: Context, activity: Activity)

    // Puts an Intercom launcher button over the activity's content, position pixels above its
    // bottom edge.
    fun initLauncher(context: Context, activity: Activity, position: Float)

    fun onBackPressed()

    // Hands a file picker result to the chat page that asked for it.
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
