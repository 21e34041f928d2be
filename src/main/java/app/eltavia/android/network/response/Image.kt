/*
 * Source file of an image block; nullable and Serializable.
 */
package app.eltavia.android.network.response

import java.io.Serializable

data class Image(
    val sourceFile: String? = null
) : Serializable
