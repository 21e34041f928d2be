/*
 * A file reference used for video sources and thumbnails; Serializable.
 */
package app.eltavia.android.network.response

import java.io.Serializable

data class SourceFile(
    val sourceFile: String? = null
) : Serializable
