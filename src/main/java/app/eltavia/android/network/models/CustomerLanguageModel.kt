/*
 * isChecked is declared in the class body, so equals, hashCode, toString and copy leave it out.
 */
package app.eltavia.android.network.models

/**
 * A language of the language list: English name, native title and code (e.g. "ar-ar").
 */
data class CustomerLanguageModel(
    val name: String,
    val title: String,
    val code: String
) {
    var isChecked: Boolean = false
}
