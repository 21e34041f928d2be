/*
 * Sets up the launcher screen. It inflates activity_main and keeps the layout's Group so that
 * later fragments can change it. It then places SplashFragment in R.id.container, but only when
 * the activity starts without saved state.
 */
package app.eltavia.android

import android.os.Bundle
import androidx.constraintlayout.widget.Group
import app.eltavia.android.base.BaseActivity
import app.eltavia.android.ui.fragments.SplashFragment

/**
 * Launcher: shows the app name behind R.id.container and starts with SplashFragment, which goes on
 * to LaunchFragment and from there to the multi-site choice, the consent form or HomeActivity.
 */
class MainActivity : BaseActivity() {
    // The app name and logo behind the start screens; ConsentFragment hides them.
    lateinit var group: Group

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        group = findViewById(R.id.group)
        // After a rotation or a process restore, the fragment manager brings back the fragment
        // already in the container, so replacing it again would restart the splash flow.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, SplashFragment())
                .commit()
        }
    }
}
