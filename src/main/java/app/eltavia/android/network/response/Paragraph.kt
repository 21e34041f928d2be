/*
 * Text of a paragraph block; nullable and Serializable.
 */
package app.eltavia.android.network.response

import java.io.Serializable

data class Paragraph(
    val text: String? = null
) : Serializable
