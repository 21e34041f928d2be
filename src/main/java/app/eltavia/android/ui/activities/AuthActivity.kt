/*
 * Chooses the first screen by whether an admin token is already known, in memory or in shared
 * preferences. When startService runs, a coroutine polls the client portal on the IO dispatcher
 * until it returns a token. It then stores the token in API.AMSAdminToken and under "admin_token"
 * and swaps in MyAppsFragment. authJob keeps a second poll from starting, and lifecycleScope ends
 * the poll along with the activity.
 */
package app.eltavia.android.ui.activities

import android.os.Bundle
import android.provider.Settings
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStarted
import app.eltavia.android.R
import app.eltavia.android.base.BaseActivity
import app.eltavia.android.base.utils.AMSUtils
import app.eltavia.android.base.utils.CMSSharePreferences
import app.eltavia.android.network.API
import app.eltavia.android.ui.fragments.GettingStartedFragment
import app.eltavia.android.ui.fragments.MyAppsFragment
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Demo mode sign-in: GettingStartedFragment until the admin token is known, then the user's apps
 * (MyAppsFragment). Started at launch without client credentials, or with "FromStartUp" false from
 * the home screen and the side menu.
 */
class AuthActivity : BaseActivity() {
    /**
     * The running poll; startService checks it so that at most one runs.
     */
    private var authJob: Job? = null
    /**
     * One client reused by every poll request.
     */
    private val client = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)

        // At launch nothing lies behind this screen, so back closes the app; opened from the home
        // screen, back returns there.
        val fromStartUp = intent.getBooleanExtra("FromStartUp", true)
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (fromStartUp) finishAffinity() else finish()
            }
        })

        // Only on first creation; after recreation the fragment manager restores the fragment
        // already shown.
        if (savedInstanceState == null) {
            showFragment(if (isAdminTokenKnown()) MyAppsFragment() else GettingStartedFragment())
        }
    }

    /**
     * The auth service: once the client portal's sign-in for this device is done, the portal
     * hands out the admin token; it is stored and the app list is shown. It asks every second
     * while this screen lives; a second call while it runs changes nothing.
     */
    fun startService() {
        if (authJob?.isActive == true) return
        // The same id GettingStartedFragment puts in the portal's sign-in address.
        val deviceId: String? = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        authJob = lifecycleScope.launch {
            // The blocking OkHttp calls stay off the main thread; the rest of the coroutine runs
            // back on lifecycleScope's main dispatcher.
            val token = withContext(Dispatchers.IO) { pollAdminToken(deviceId.toString()) }
            API.AMSAdminToken = token
            // Saved as well, so isAdminTokenKnown finds it on the next launch.
            CMSSharePreferences.saveStringSharedPreferences(token, "admin_token", this@AuthActivity)
            // A fragment can only be shown while the screen is started (the portal may still be
            // in front).
            whenStarted {
                showFragment(MyAppsFragment())
            }
        }
    }

    /**
     * Asks GET {CLIENT_PORTAL_URL}token?device_id=<id> until it answers 200 with a token (404
     * until the device has signed in).
     */
    private suspend fun pollAdminToken(deviceId: String): String {
        // The device id is added as an encoded query parameter; the request is built once and
        // reused for every attempt.
        val url = (API.CLIENT_PORTAL_URL + "token").toHttpUrl().newBuilder()
            .addQueryParameter("device_id", deviceId)
            .build()
        val request = Request.Builder().url(url).get().build()
        while (true) {
            try {
                // use closes the response on every path, including the early return with the
                // token.
                client.newCall(request).execute().use { response ->
                    if (response.isSuccessful) {
                        val token = Gson().fromJson(response.body?.string(), PortalToken::class.java)?.token
                        // A missing body, JSON without a token or an empty token keeps the loop
                        // going.
                        if (!token.isNullOrEmpty()) return token
                    }
                }
            } catch (e: Exception) {
                // No network or an unreadable answer: ask again.
                AMSUtils.showLogs("Auth service: " + e.message)
            }
            // One second between attempts, failed or not; delay is also where a cancelled scope
            // ends the loop.
            delay(1000)
        }
    }

    // An empty or "0" token counts as none, as MyAppsFragment reads it.
    private fun isAdminTokenKnown(): Boolean {
        // For example, an empty in-memory token and a stored "0" give false, so
        // GettingStartedFragment shows.
        if (API.AMSAdminToken.isNotEmpty() && API.AMSAdminToken != "0") return true
        val stored = CMSSharePreferences.getStringSharedPreferences("admin_token", this)
        return stored.isNotEmpty() && stored != "0"
    }

    /**
     * replace keeps one fragment in the container; with no back stack entry, back goes to the
     * activity's callback.
     */
    private fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.auth_container, fragment)
            .commit()
    }

    // The portal's answer: {"token": "<admin token>"}
    private class PortalToken(val token: String? = null)
}
