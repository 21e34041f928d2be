package app.eltavia.android.network.response

import java.io.Serializable

/**
 * An uploaded video file (or an external URL) with its thumbnail image.
 */
data class CustomVideo(
    val videoSourceFile: SourceFile? = null,
    val videoSourceUrl: SourceFile? = null,
    val imageThumbNail: SourceFile? = null
) : Serializable
