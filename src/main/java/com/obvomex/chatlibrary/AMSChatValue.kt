/*
 * Holds the chat kind and the optional ids, keys, url and script a chat view needs; which of them
 * matter depends on the kind. The Builder is one object shared by every caller, and its values
 * persist between calls. A sequence of set calls followed by build must therefore run as one unit,
 * and build then clears everything for the next value.
 */
package com.obvomex.chatlibrary

/**
 * What an AMSChatView shows: the chat kind and the values that kind needs.
 */
class AMSChatValue(
    val chatType: AMSChatUtils.ChatType,
    val chatAppId: String?,
    val chatApiKey: String?,
    val chatLicenceId: String?,
    val chatAccountKey: String?,
    val chatUrl: String?,
    val chatScript: String?
) {
    /**
     * Collects the values between setX calls; build() hands out a new value and starts afresh.
     */
    object Builder {
        /**
         * Starts as WEBVIEW and returns to it after each build, so a value built without
         * setChatType is a WEBVIEW chat.
         */
        private var chatType = AMSChatUtils.ChatType.WEBVIEW
        private var chatAppId: String? = null
        private var chatApiKey: String? = null
        private var chatLicenceId: String? = null
        private var chatAccountKey: String? = null
        private var chatUrl: String? = null
        private var chatScript: String? = null

        /**
         * Each setter returns the same shared object, so calls can be chained.
         */
        fun setChatType(type: AMSChatUtils.ChatType): Builder {
            chatType = type
            return this
        }

        fun setChatAppId(appId: String?): Builder {
            chatAppId = appId
            return this
        }

        fun setChatApiKey(apiKey: String?): Builder {
            chatApiKey = apiKey
            return this
        }

        fun setChatLicenceId(licenceId: String?): Builder {
            chatLicenceId = licenceId
            return this
        }

        fun setChatAccountKey(accountKey: String?): Builder {
            chatAccountKey = accountKey
            return this
        }

        fun setChatUrl(url: String?): Builder {
            chatUrl = url
            return this
        }

        fun setChatScript(script: String?): Builder {
            chatScript = script
            return this
        }

        /**
         * The reset after the value is created means nothing set for one value carries over:
         * calling build() twice in a row gives a WEBVIEW value with every field null the second
         * time.
         */
        fun build(): AMSChatValue {
            val value = AMSChatValue(
                chatType, chatAppId, chatApiKey, chatLicenceId, chatAccountKey, chatUrl, chatScript
            )
            chatType = AMSChatUtils.ChatType.WEBVIEW
            chatAppId = null
            chatApiKey = null
            chatLicenceId = null
            chatAccountKey = null
            chatUrl = null
            chatScript = null
            return value
        }
    }
}
