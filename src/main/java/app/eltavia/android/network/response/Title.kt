/*
 * Text of a title block; nullable and Serializable.
 */
package app.eltavia.android.network.response

import java.io.Serializable

data class Title(
    val text: String? = null
) : Serializable
