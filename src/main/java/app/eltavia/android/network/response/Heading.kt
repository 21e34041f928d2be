/*
 * Text of a heading block; nullable and Serializable.
 */
package app.eltavia.android.network.response

import java.io.Serializable

data class Heading(
    val text: String? = null
) : Serializable
