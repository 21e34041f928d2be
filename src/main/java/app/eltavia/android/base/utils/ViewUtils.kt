/*
 * Stateless UI helpers that fragments and activities call directly: an alert dialog and a retry
 * dialog, a snack bar, switching to another activity and closing the keyboard.
 */
package app.eltavia.android.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar

/**
 * Dialogs, snack bars and screen switching.
 */
object ViewUtils {

    fun showAlertBox(msg: String, activity: Activity) {
        // A dialog on an activity that is finishing could not stay on screen, so nothing is shown.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setMessage(msg)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    /**
     * Shows the message with a Retry that starts the screen again.
     */
    fun showErrorScreen(fragment: Fragment, msg: String, activity: Activity) {
        // Also skipped once the fragment is detached, so a late error from a screen that has
        // closed shows nothing.
        if (!fragment.isAdded || activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(msg)
            .setCancelable(false)
            .setPositiveButton("Retry") { dialog, _ ->
                dialog.dismiss()
                // recreate rebuilds the activity and its fragments, so their loading runs again.
                // Because the dialog cannot be cancelled, Retry is the only way to close it.
                activity.recreate()
            }
            .show()
    }

    fun showSnackBar(fragment: Fragment, msg: String) {
        // requireView throws IllegalStateException when the fragment has no view, whether it has
        // not been created yet or has already been destroyed.
        Snackbar.make(fragment.requireView(), msg, Snackbar.LENGTH_LONG).show()
    }

    fun startNewActivity(activity: Activity, cls: Class<*>) {
        activity.startActivity(Intent(activity, cls))
        // Finishing after the start removes the current activity, so Back does not return to it.
        activity.finish()
    }

    fun hideKeyboard(fragment: Fragment) {
        // Without a view there is no window token to pass, so nothing is done.
        val view = fragment.view ?: return
        val imm = fragment.requireContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
