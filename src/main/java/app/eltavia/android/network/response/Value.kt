/*
 * Maps one JSON content block with Gson, keeping a field for each block kind. Every parameter has
 * a default, so Kotlin emits a no-arg constructor: keys missing from the JSON keep these defaults,
 * while an explicit JSON null overrides them.
 */
package app.eltavia.android.network.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Most nested fields start as empty objects rather than null, but spacer and separator start null.
 * Facebook and Vimeo videos reuse the YoutubeVideo shape.
 */
data class Value(
    @SerializedName("title")
    var title: Title? = Title(),
    @SerializedName("image")
    var image: Image? = Image(),
    @SerializedName("paragraph")
    var paragraph: Paragraph? = Paragraph(),
    @SerializedName("gallery")
    var gallery: ArrayList<Gallery> = arrayListOf(),
    @SerializedName("code")
    var code: Code? = Code(),
    @SerializedName("heading")
    var heading: Heading? = Heading(),
    @SerializedName("button")
    var button: Button? = Button(),
    @SerializedName("spacer")
    var spacer: String? = null,
    @SerializedName("separator")
    var separator: String? = null,
    @SerializedName("youtube_video")
    var youtubeVideo: YoutubeVideo? = YoutubeVideo(),
    @SerializedName("facebook_video")
    var facebookVideo: YoutubeVideo? = YoutubeVideo(),
    @SerializedName("vimeo_video")
    var vimeoVideo: YoutubeVideo? = YoutubeVideo(),
    @SerializedName("custom_video")
    var customVideo: CustomVideo? = CustomVideo()
) : Serializable
