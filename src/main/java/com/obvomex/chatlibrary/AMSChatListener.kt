package com.obvomex.chatlibrary

import android.content.Intent

/**
 * Events of an AMSChatView.
 */
interface AMSChatListener {
    // The chat could not be shown; errString says why (null when nothing better is known).
    fun onErrorReceived(errString: String?)

    // The chat page asked for a file; the result goes back through AMSChatView.onActivityResult.
    fun onStartFilePickerActivity(intent: Intent?, requestCode: Int)
}
