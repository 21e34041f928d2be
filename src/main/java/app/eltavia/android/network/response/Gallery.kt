/*
 * One gallery item's source file; nullable and Serializable.
 */
package app.eltavia.android.network.response

import java.io.Serializable

data class Gallery(
    val sourceFile: String? = null
) : Serializable
