/*
 * Holds a video id and URL, both null when absent; Value reuses it for YouTube, Facebook and
 * Vimeo.
 */
package app.eltavia.android.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class YoutubeVideo(

    @SerializedName("video_id")
    var videoId: String? = null,
    @SerializedName("video_url")
    var videoUrl: String? = null

):Serializable
