/*
 * Holds the chat kinds an AMSChatView can show, plus one helper that logs an exception as an error
 * under the AMSChat tag.
 */
package com.obvomex.chatlibrary

import android.util.Log

/**
 * Chat kinds and logging of the chat library.
 */
object AMSChatUtils {
    private const val TAG = "AMSChat"

    // WEBVIEW: a chat page address (custom URL, tawk.to); CUSTOM_SCRIPT: an embed script shown in
    // a page; LIVE_CHAT: a LiveChat licence id; ZENDESK_CHAT: a Zendesk account key;
    // INTERCOM_CHAT: an Intercom app id and API key.
    enum class ChatType { WEBVIEW, CUSTOM_SCRIPT, LIVE_CHAT, ZENDESK_CHAT, INTERCOM_CHAT }

    fun showException(e: Exception) {
        // Uses the exception's toString when it has no message.
        Log.e(TAG, e.message ?: e.toString(), e)
    }
}
