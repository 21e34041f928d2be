/*
 * Helpers in one Kotlin object: a chooser intent and its result for a WebView file input, Glide
 * image loading, and colour models turned into ARGB values or GradientDrawables. getDrawable calls
 * getColor for each stop, getOffsets for the stop positions and getOrientation for the angle.
 */
package com.obvomex.baselibrary.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.webkit.WebChromeClient
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.obvomex.baselibrary.model.AMSColorItem
import com.obvomex.baselibrary.model.AMSColorModel
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * View helpers of the library: image loading and turning colour models into colours and
 * backgrounds.
 */
object AMSViewUtils {
    /** The chooser a web page's file input asks for, or any openable file when it names none. */
    fun fileChooserIntent(params: WebChromeClient.FileChooserParams?): Intent {
        // A null params, a createIntent that throws or a null result all lead to the fallback,
        // which opens files of any type.
        val intent = try {
            params?.createIntent()
        } catch (e: Exception) {
            null
        } ?: Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
        // Multiple selection is requested only when the page asked for it.
        if (params?.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        return intent
    }

    /** The files a chooser started with [fileChooserIntent] returned, or null when none was picked. */
    fun pickedFiles(resultCode: Int, data: Intent?): Array<Uri>? {
        if (resultCode != Activity.RESULT_OK || data == null) return null
        val clip = data.clipData
        // Several picks arrive in clipData, a single pick in data. Three picks give an array of
        // three Uris, and no Uri at all gives null.
        return if (clip != null && clip.itemCount > 0) {
            Array(clip.itemCount) { clip.getItemAt(it).uri }
        } else {
            data.data?.let { arrayOf(it) }
        }
    }


    enum class ColorType { NORMAL, LINEAR, CIRCLE }

    enum class TitleTextAlign { CENTER, START }

    /**
     * Loads the image at url into imageView. An empty url clears the image.
     */
    fun setImage(context: Context, url: String, imageView: ImageView) {
        try {
            if (url.isEmpty()) {
                imageView.setImageDrawable(null)
                return
            }
            Glide.with(context).load(url).into(imageView)
        } catch (e: Exception) {
            CommonUtils.showException(e)
        }
    }

    /**
     * The ARGB colour of one stop: its hex with the stop's alpha (0..1) applied. A missing or
     * unreadable hex gives fallback.
     */
    fun getColor(item: AMSColorItem?, fallback: Int): Int {
        val hex = item?.hex?.trim()
        if (hex.isNullOrEmpty()) return fallback
        val color = try {
            // f80 becomes #ff8800. A colour name gains a # and fails to parse, which returns
            // fallback.
            Color.parseColor(expandHex(hex))
        } catch (e: Exception) {
            return fallback
        }
        // Without an alpha, the hex keeps its own alpha, so an eight-digit #80FF0000 keeps 0x80.
        val alpha = item.alpha ?: return color
        // The stop's alpha replaces any alpha in the hex: 0.5 gives round(127.5) = 128, so f80 at
        // 0.5 is 0x80FF8800. Values outside 0..1 are clamped.
        val a = (alpha.coerceIn(0f, 1f) * 255).roundToInt()
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color))
    }

    /**
     * The first colour of the model, or fallback.
     */
    fun getColor(model: AMSColorModel?, fallback: Int): Int {
        // Gradient models are reduced to their first stop here.
        return getColor(model?.colorList?.firstOrNull(), fallback)
    }

    /**
     * A background for the model: NORMAL a solid colour (the first stop), LINEAR a linear
     * gradient at colorAngle (CSS degrees: 0 bottom to top, 90 left to right), CIRCLE a radial
     * gradient from the centre. null when the model has no colour.
     */
    fun getDrawable(model: AMSColorModel?, radius: Float = 0f): Drawable? {
        val m = model ?: return null
        val items = m.colorList
        if (items.isNullOrEmpty()) return null
        // An unreadable stop becomes transparent instead of being dropped, so the colours and
        // offsets keep the same length.
        val colors = items.map { getColor(it, Color.TRANSPARENT) }.toIntArray()
        val drawable: GradientDrawable
        // A single stop is always drawn solid, whatever the colour type, because a gradient needs
        // two colours.
        if (m.colorType == ColorType.NORMAL || colors.size < 2) {
            drawable = GradientDrawable()
            drawable.setColor(colors[0])
        } else {
            drawable = if (m.colorType == ColorType.CIRCLE) RadialDrawable() else GradientDrawable()
            val offsets = getOffsets(items)
            // setColors with offsets needs Android Q. Below Q, or without offsets, the stops are
            // spread evenly.
            if (offsets != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                drawable.setColors(colors, offsets)
            } else {
                drawable.setColors(colors)
            }
            if (m.colorType == ColorType.CIRCLE) {
                drawable.gradientType = GradientDrawable.RADIAL_GRADIENT
            } else {
                drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
                // A missing angle counts as 0, which is bottom to top.
                drawable.orientation = getOrientation(m.colorAngle ?: 0f)
            }
        }
        drawable.shape = GradientDrawable.RECTANGLE
        if (radius > 0f) drawable.cornerRadius = radius
        return drawable
    }

    private fun expandHex(hex: String): String {
        val h = if (hex.startsWith("#")) hex.substring(1) else hex
        // Only three-digit hex is doubled. Other lengths get a # in front and pass on, for
        // parseColor to accept or reject.
        if (h.length == 3) {
            return "#" + h.map { "$it$it" }.joinToString("")
        }
        return "#$h"
    }

    /**
     * Stop positions from the locations ("0.5" or "50%"), or null when any is missing or
     * unreadable, so the colours are spread evenly.
     */
    private fun getOffsets(items: List<AMSColorItem>): FloatArray? {
        val values = items.map {
            val loc = it.location?.trim()?.removeSuffix("%")
            // map is inline, so this return leaves getOffsets at once with null.
            if (loc.isNullOrEmpty()) return null
            loc.toFloatOrNull() ?: return null
        }
        // A value above 1 or any % sign makes every value a percentage: 0, 50% and 100 give 0, 0.5
        // and 1.
        val percent = values.any { it > 1f } || items.any { it.location?.contains("%") == true }
        return values.map { (if (percent) it / 100f else it).coerceIn(0f, 1f) }.toFloatArray()
    }

    private fun getOrientation(angle: Float): GradientDrawable.Orientation {
        // Brings any angle into 0..360: -90 becomes 270.
        val a = (((angle % 360f) + 360f) % 360f)
        // Each 45-degree sector is centred on its direction: 270 gives 292.5 / 45 = 6
        // (RIGHT_LEFT), and 350 gives 8, which wraps to 0 (BOTTOM_TOP).
        return when (((a + 22.5f) / 45f).toInt() % 8) {
            0 -> GradientDrawable.Orientation.BOTTOM_TOP
            1 -> GradientDrawable.Orientation.BL_TR
            2 -> GradientDrawable.Orientation.LEFT_RIGHT
            3 -> GradientDrawable.Orientation.TL_BR
            4 -> GradientDrawable.Orientation.TOP_BOTTOM
            5 -> GradientDrawable.Orientation.TR_BL
            6 -> GradientDrawable.Orientation.RIGHT_LEFT
            else -> GradientDrawable.Orientation.BR_TL
        }
    }

    /**
     * A radial gradient whose radius follows its bounds (half the longer side).
     */
    private class RadialDrawable : GradientDrawable() {
        override fun onBoundsChange(r: Rect) {
            // Half the longer side, and at least 1: bounds of 300 by 200 give a radius of 150.
            gradientRadius = max(1, max(r.width(), r.height()) / 2).toFloat()
            super.onBoundsChange(r)
        }
    }
}
