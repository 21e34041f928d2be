package app.eltavia.android.network.response

import java.io.Serializable

/**
 * A button block: its text, the action kind in link and the action's target.
 */
data class Button(
    val text: String? = null,
    val link: String? = null,
    val target: String? = null
) : Serializable
