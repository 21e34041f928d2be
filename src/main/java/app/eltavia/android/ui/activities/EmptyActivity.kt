/*
 * Finishes at once after starting MainActivity as the root of a fresh task, which closes every
 * screen beneath it.
 */
package app.eltavia.android.ui.activities

import android.content.Intent
import android.os.Bundle
import app.eltavia.android.MainActivity
import app.eltavia.android.base.BaseActivity

/**
 * Restarts the app after a language change: MainActivity starts in a new task that replaces the
 * old one, so HomeActivity is created again with the stored locale.
 */
class EmptyActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TASK needs NEW_TASK; together they drop the old back stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
