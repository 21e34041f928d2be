/*
 * Runs the app once from MainActivity to the screen it reaches on its own: AuthActivity in demo
 * mode, otherwise HomeActivity. It then writes that screen's picture and visible texts to disk.
 * The backend port comes from the eltavia.port system property, 0 if it is unset.
 */
package app.eltavia.android

import android.app.Activity
import app.eltavia.android.network.API
import app.eltavia.android.ui.activities.AuthActivity
import app.eltavia.android.ui.activities.HomeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README): starts the stand-in backend, launches MainActivity under
 * Robolectric, lets the app go on by itself to the screen it reaches, then saves a screenshot
 * and the visible texts in target/start/. Not part of the test run (surefire excludes it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        AppHarness.boot(Integer.getInteger("eltavia.port", 0))
        // Read after boot, which sets IS_DEMO from the eltavia.demo property.
        val demo = API.IS_DEMO
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val target: Class<out Activity> = if (demo) AuthActivity::class.java
            else HomeActivity::class.java
        val reached = AppHarness.follow(main, target)
        // Three seconds of looper time, with no early exit, so the screen settles before the
        // screenshot.
        AppHarness.waitUntil(3000) { false }
        val out = File("target/start")
        AppHarness.screenshot(reached, File(out, "screen.png"))
        val texts = AppHarness.visibleTexts(reached.window.decorView)
        File(out, "screen.txt").writeText(reached.javaClass.simpleName + "\n" + texts.joinToString("\n") + "\n")
        println("Reached ${reached.javaClass.simpleName}; screenshot target/start/screen.png")
        texts.forEach { println("  $it") }
        AppHarness.backend?.stop()
    }
}
