package app.eltavia.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.eltavia.android.network.API
import app.eltavia.android.network.APIData
import app.eltavia.android.network.RemoteDataSource
import com.google.firebase.provider.FirebaseInitProvider
import eltavia.backend.StandInBackend
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ProxySelector
import java.net.SocketAddress
import java.net.URI
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * Runs the app as its users start it: the stand-in backend on this machine, the app's server
 * setting pointed at it, MainActivity launched, and each activity the app starts followed.
 */
object AppHarness {
    /**
     * The backend from the last boot. boot stops it before starting the next one, and tests read
     * its base URL.
     */
    var backend: StandInBackend? = null

    /**
     * What the system does before the app's first screen: the stand-in backend up, the server
     * setting pointed at it, the app's state as on a fresh process, the providers the manifest
     * declares started. Only loopback is reachable, as on this machine: other hosts go to a closed
     * local port instead of out (Firebase's own servers, for one). [edit] changes a copy of the
     * backend's data first, for settings other than the data file's.
     */
    fun boot(port: Int = 0, edit: ((JsonObject) -> Unit)? = null): StandInBackend {
        // An earlier test's screens stop their work (the sign-in poller, for one).
        launched.forEach { runCatching { it.pause().stop().destroy() } }
        launched.clear()
        ProxySelector.setDefault(object : ProxySelector() {
            override fun select(uri: URI): List<Proxy> =
                if (uri.host == "127.0.0.1" || uri.host == "localhost") listOf(Proxy.NO_PROXY)
                else listOf(Proxy(Proxy.Type.HTTP, InetSocketAddress("127.0.0.1", 9)))
            override fun connectFailed(uri: URI?, sa: SocketAddress?, ioe: IOException?) {}
        })
        // Stops the earlier backend before the new one starts, so two never run at once.
        backend?.stop()
        var dataFile = Paths.get("stubs/backend/site.json")
        if (edit != null) {
            // edit changes the parsed tree in place; the data file on disk is left as it is.
            val data = JsonParser().parse(Files.readString(dataFile)).asJsonObject.also(edit)
            // The edited copy goes to a temp file that is deleted at JVM exit, so each boot with
            // edit reads its own data.
            dataFile = Files.createTempFile("site", ".json").also { Files.writeString(it, data.toString()); it.toFile().deleteOnExit() }
        }
        val b = StandInBackend(dataFile)
        b.start(port)
        // Set before any activity starts, so the app's server setting points at this backend's
        // address.
        System.setProperty("eltavia.server", b.baseUrl())
        backend = b
        // Static API fields outlive a test within one JVM, so each is reset here to what a fresh
        // process would start with.
        RemoteDataSource.BASE_URL = API.BASE_URL
        // Demo mode is on only when the eltavia.demo property is exactly "true".
        API.IS_DEMO = System.getProperty("eltavia.demo") == "true"
        API.AMS_CLIENT_ID = "eltavia-site"
        API.AMS_CLIENT_SECRET = "eltavia-secret"
        API.amsMasterToken = ""
        API.AMSAdminToken = ""
        API.setLanguageAPI("English")
        // Clears cached settings so none from an earlier test are seen.
        APIData.getInstance().settingsData = null
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "app.eltavia.android.firebaseinitprovider")
        return b
    }

    /** Runs the main looper and background work until [done] or the deadline. */
    fun waitUntil(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        // The deadline is in wall-clock time; the looper's own clock is moved separately by
        // idleFor.
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // idle runs the tasks due now. The sleep gives background threads real time, and
            // idleFor moves the paused looper's clock 100 ms so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        // A final check after the deadline, so a condition met during the last step still counts.
        return done()
    }

    /**
     * Takes the next intent the app started, or null; each call consumes one.
     */
    fun nextStartedActivity(): Intent? =
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Launches the activity that [intent] names, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun launch(intent: Intent): Activity {
        // Only explicit intents work: a null component throws here.
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        // setup runs create, start and resume and makes the activity visible. The controller is
        // kept for boot's teardown and for controllerOf.
        return Robolectric.buildActivity(cls, intent).setup().also { launched.add(it) }.get()
    }

    /** Activities launched by [launch]; the next [boot] ends them, as a process end would. */
    private val launched = mutableListOf<ActivityController<out Activity>>()

    /** The controller of [activity], launched by [launch]: it recreates the activity as the system does. */
    fun controllerOf(activity: Activity) = launched.first { it.get() === activity }

    /** Follows the activities the app starts from [start] until one of class [target] runs. */
    fun <T : Activity> follow(start: Activity, target: Class<T>, timeoutMs: Long = 20000): T {
        // Activities passed on the way are not finished; they stay in launched until the next
        // boot. If start is already the target, it is returned on the first poll.
        var current = start
        val ok = waitUntil(timeoutMs) {
            if (!target.isInstance(current)) {
                // A permission request names no activity: the system's dialog, not the app's.
                nextStartedActivity()?.let { if (it.component != null) current = launch(it) }
            }
            target.isInstance(current)
        }
        // On timeout the message names the last activity reached, e.g. "did not reach
        // HomeActivity; last was AuthActivity".
        check(ok) { "did not reach ${target.simpleName}; last was ${current.javaClass.simpleName}" }
        return target.cast(current)!!
    }

    fun visibleTexts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        // isShown needs the view and all its ancestors visible, so a hidden subtree adds nothing.
        if (!view.isShown) return out
        // Depth-first in child order, so texts come in layout order; blank texts are left out.
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
        return out
    }

    fun findByText(view: View, text: String): View? {
        // Matches the exact text or content description of a shown view. The first depth-first
        // match wins.
        if (view.isShown && view is TextView && view.text.toString() == text) return view
        if (view.isShown && view.contentDescription?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findByText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        // A view that was never laid out has zero size, so a fixed fallback size is used to make
        // the bitmap.
        val w = if (root.width > 0) root.width else 1080
        val h = if (root.height > 0) root.height else 1920
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bmp))
        file.parentFile?.mkdirs()
        // PNG is lossless, so the quality value has no effect.
        file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
