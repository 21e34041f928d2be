/*
 * Holds process-wide helpers in one object: base URLs kept in memory behind set/get pairs, log
 * wrappers under a fixed tag and a connectivity check based on transport type. It also stores new
 * credentials and drops the old token and settings when the app moves to another site, and it
 * holds custom-tab launching and two string formatters.
 */
package app.eltavia.android.base.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import androidx.browser.customtabs.CustomTabsIntent

/**
 * App helpers: icon base URLs, logging, connectivity, app switching and custom tabs.
 */
object AMSUtils {
    private const val TAG = "Eltavia"

    /**
     * These are held only in memory in this object, so they last as long as the process and must
     * be set again after it restarts.
     */
    private var awsLightUrl = ""
    private var awsBoldUrl = ""
    private var awsRegularUrl = ""

    // Read both as a property and through getAMSFlatIconUrl()/setAMSFlatIconUrl()
    @JvmField
    var aMSFlatIconUrl: String = ""

    fun setAWSLightUrl(url: String) {
        awsLightUrl = url
    }

    fun getAWSLightUrl(): String = awsLightUrl

    fun setAWSBoldUrl(url: String) {
        awsBoldUrl = url
    }

    fun getAWSBoldUrl(): String = awsBoldUrl

    fun setAWSRegularUrl(url: String) {
        awsRegularUrl = url
    }

    fun getAWSRegularUrl(): String = awsRegularUrl

    fun setAMSFlatIconUrl(url: String) {
        aMSFlatIconUrl = url
    }

    fun getAMSFlatIconUrl(): String = aMSFlatIconUrl

    fun showLogs(msg: String) {
        Log.d(TAG, msg)
    }

    fun showLogs(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    /**
     * Falls back to toString when the exception has no message, and passes the throwable so that
     * its stack trace is logged too.
     */
    fun showException(e: Exception) {
        Log.e(TAG, e.message ?: e.toString(), e)
    }

    /**
     * Returns true only when the active network uses Wi-Fi, cellular or Ethernet. No active
     * network, missing capabilities or another transport such as Bluetooth all give false.
     */
    fun checkForInternet(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * Switches the app to another site: stores the credentials, which SplashFragment hands to API
     * on the next start, and drops the stored master token and settings, so that start fetches
     * them for the new site.
     */
    fun changeAppSettings(clientId: String, clientSecret: String, context: Context) {
        // apply updates the in-memory preferences at once and writes to disk later, so a read
        // right after this call already sees the new values, and the removed keys read as the
        // default.
        CMSSharePreferences.saveStringSharedPreferences(clientId, "client_id", context)
        CMSSharePreferences.saveStringSharedPreferences(clientSecret, "client_secret", context)
        CMSSharePreferences.removeSharedPreferences("masterToken", context)
        CMSSharePreferences.removeSharedPreferences("settingsData", context)
    }

    fun openLinkInCustomTab(context: Context, url: String) {
        try {
            // Failures, such as no app being able to open the URL, are caught and logged instead
            // of reaching the caller.
            CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
        } catch (e: Exception) {
            showException(e)
        }
    }

    /**
     * Display label of a site's technology, e.g. "wordpress" -> "Wordpress",
     * "custom_website" -> "Custom Website".
     */
    fun getTechString(technology: String?): String {
        if (technology.isNullOrEmpty()) return ""
        // Splits on underscore, hyphen and space, drops empty pieces and capitalises only the
        // first letter of each piece. For example, "my--blog site" gives "My Blog Site", and
        // "WordPress" stays "WordPress".
        return technology.split('_', '-', ' ').filter { it.isNotEmpty() }
            .joinToString(" ") { it.replaceFirstChar { c -> c.uppercaseChar() } }
    }

    /**
     * Expands a 3-digit hex colour ("#abc") to 6 digits ("#aabbcc"); other values are returned
     * unchanged.
     */
    fun convert3DigToHex(hex: String): String {
        val digits = hex.removePrefix("#")
        if (digits.length == 3) {
            // The '#' is always added, so "0a3" passed without it also becomes "#00aa33".
            return "#" + digits.map { "$it$it" }.joinToString("")
        }
        // Any other length, such as "#aabbcc" or "#abcd", comes back exactly as it was passed.
        return hex
    }
}
