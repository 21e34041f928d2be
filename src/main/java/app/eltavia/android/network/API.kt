/*
 * Holds the app's bundle keys, support-module names and server settings in one object. Settings
 * are looked up in order: system property, then app.properties, then the built-in default. The
 * server-based URLs are recomputed on every read, while the environment, demo flag and client ids
 * are read once, when the object is first used. Tokens, language and push state are plain mutable
 * fields shared by every caller.
 */
package app.eltavia.android.network

import java.util.Properties

/**
 * App-wide constants and settings. Addresses and credentials come from the classpath file
 * app.properties; any key there can be overridden by the system property "eltavia.<key>".
 */
object API {
    /**
     * Loaded once, at object initialisation. A missing class loader or resource leaves the
     * properties empty, so every setting falls back to its default.
     */
    private val settings = Properties().apply {
        API::class.java.classLoader?.getResourceAsStream("app.properties")?.use { load(it) }
    }

    /**
     * A system property with the key eltavia.demo wins over demo in app.properties, and either one
     * wins over the default passed in.
     */
    private fun setting(key: String, default: String): String =
        System.getProperty("eltavia.$key") ?: settings.getProperty(key) ?: default

    // Bundle keys
    const val FROM_BOTTOM = "fromBottom"
    const val POST_TITLE = "postTitle"
    const val CATEGORY_ID = "categoryId"
    const val TAG_ID = "tagId"
    const val ALL_POSTS = "allPosts"
    const val POST_ID = "postId"
    const val FROM_POST = "fromPost"
    const val PAGE_ID = "pageId"
    const val FROM_START = "fromStart"
    const val FROM_SEARCH = "fromSearch"
    const val SEARCH_VALUE = "searchValue"
    const val FILTER_DETAILS = "filterDetails"
    const val SORTING = "sorting"
    const val FROM_CATEGORY = "fromCategory"

    // Posts per page of the post list
    const val POST_LIMIT = 10

    // Support-module names as the settings name them
    const val CUSTOM_SCRIPT = "custom_script"
    const val TAWK_TO = "tawk_to"
    const val CUSTOM_URL = "custom_url"
    const val LIVE_CHAT = "live_chat"
    const val ZENDESK_CHAT = "zendesk_chat"
    const val INTERCOM_CHAT = "intercom_chat"

    /**
     * A server setting without a trailing slash gets one added, so BASE_URL ends in a single slash
     * before "api/".
     */
    private val server: String
        get() = setting("server", "http://localhost:8080/").let { if (it.endsWith("/")) it else "$it/" }

    val BASE_URL: String
        get() = server + "api/"
    val ADMIN_BASE_URL: String
        get() = server + "admin/"
    val CLIENT_PORTAL_URL: String
        get() = server + "portal/"
    val termsAndConditionsUrl: String
        get() = server + "terms"

    /**
     * Read once, at initialisation; later changes to the system property do not affect it.
     */
    val AMS_ENVIRONMENT: String = setting("environment", "live")

    var IS_DEMO: Boolean = setting("demo", "false").toBoolean()

    /**
     * These client credentials are vars, so they can be replaced at runtime after their initial
     * setting values are read.
     */
    var AMS_CLIENT_ID: String = setting("client_id", "eltavia-site")
    var AMS_CLIENT_SECRET: String = setting("client_secret", "eltavia-secret")
    val AMS_DEMO_CLIENT_ID: String = setting("demo_client_id", "eltavia-demo")
    val AMS_DEMO_CLIENT_SECRET: String = setting("demo_client_secret", "eltavia-demo-secret")

    /**
     * Empty until assigned.
     */
    var amsMasterToken: String = ""

    // Read both as a property and through getAMSAdminToken()
    @JvmField
    var AMSAdminToken: String = ""

    fun getAMSAdminToken(): String = AMSAdminToken

    // Language sent as the "lang" header (LanguageFragment sets the chosen language's name)
    private var languageAPI: String = "English"

    fun setLanguageAPI(language: String) {
        languageAPI = language
    }

    fun getLanguageAPI(): String = languageAPI

    // 1 when this app uses push notifications
    fun isPushNotificationEnable(): Int = setting("push", "1").toIntOrNull() ?: 0

    // Whether the notification permission was granted
    private var pushActivated = false

    /**
     * Only stores the flag; later reads of isPushNotificationActivated return it.
     */
    fun setPushNotificationActivated(activated: Boolean) {
        pushActivated = activated
    }

    fun isPushNotificationActivated(): Boolean = pushActivated

    // Product type of this app, sent when listing the user's apps
    fun getAppProductType(): String = "cms"
}
