package app.eltavia.android.network.response

import app.eltavia.android.network.response.settingsResponse.ButtonColorObject

/**
 * Look of a content block. height and width are numbers as text; aspectRatio e.g. "16:9".
 */
data class Style(
    val textAlign: String? = null,
    val height: String? = null,
    val width: String? = null,
    val aspectRatio: String? = null,
    val column: Int? = null,
    val buttonColorObject: ButtonColorObject? = null,
    val buttonColor: String? = null,
    val textColorObject: ButtonColorObject? = null,
    val textColor: String? = null,
    val colorObject: ButtonColorObject? = null,
    val color: String? = null
)
