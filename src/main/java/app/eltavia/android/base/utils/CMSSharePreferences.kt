/*
 * Reads, writes and removes string values by key in one private SharedPreferences file that every
 * caller shares.
 */
package app.eltavia.android.base.utils

import android.content.Context

/**
 * String values kept in the app's shared preferences. A key never stored reads as "0".
 */
object CMSSharePreferences {
    private const val PREFS_NAME = "CMSSharePreferences"

    /**
     * Going through the application context reaches the same file, whatever Context the caller
     * passes.
     */
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun saveStringSharedPreferences(genericValue: String, key: String, context: Context) {
        prefs(context).edit().putString(key, genericValue).apply()
    }

    fun getStringSharedPreferences(key: String, context: Context): String {
        // The elvis only keeps the platform-typed result non-null for Kotlin callers.
        return prefs(context).getString(key, "0") ?: "0"
    }

    fun removeSharedPreferences(key: String, context: Context) {
        prefs(context).edit().remove(key).apply()
    }
}
