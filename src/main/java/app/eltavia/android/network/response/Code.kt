/*
 * Text of a code block; nullable and Serializable.
 */
package app.eltavia.android.network.response

import java.io.Serializable

data class Code(
    val text: String? = null
) : Serializable
