/*
 * Turns a list of AMSCustomPagesValue into RecyclerView rows without item layouts or view types.
 * createBlock dispatches on itemType to one builder per block. The builders share textView for
 * text, framed for margins, dp and number for sizes, and parseRatio with AMSAspectFrame for fixed
 * shapes. Blocks can only be inserted, through addCustomView. Taps on links, images, buttons and
 * chips go to pageListener, which is read when the tap happens, so it may be set after binding.
 */
package com.obvomex.baselibrary.custompages

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import android.widget.VideoView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.posts.AMSFilterModel
import com.obvomex.baselibrary.utils.AMSColorUtils
import com.obvomex.baselibrary.utils.AMSViewUtils
import com.obvomex.baselibrary.utils.CommonUtils

/**
 * The blocks of one page or post, one row per AMSCustomPagesValue, in the order they were added.
 * Clicks go to pageListener, which the page view hands over in setViewAdapter.
 */
class AMSCustomPageAdapter : RecyclerView.Adapter<AMSCustomPageAdapter.BlockHolder>() {

    /**
     * The list only grows: addCustomView inserts, and nothing removes.
     */
    private val items = ArrayList<AMSCustomPagesValue>()
    var pageListener: AMSCustomPageListener? = null

    /** Inserts the block at index; an index past the end appends it. */
    fun addCustomView(index: Int, value: AMSCustomPagesValue) {
        // For example, with 3 blocks, index 7 becomes 3 and appends, and -2 becomes 0 and puts the
        // block first.
        val at = index.coerceIn(0, items.size)
        items.add(at, value)
        // Notifying at the clamped index lets the RecyclerView shift the following rows instead of
        // redrawing all of them.
        notifyItemInserted(at)
    }

    override fun getItemCount(): Int = items.size

    /**
     * There is only one view type, so any frame may be reused for any block.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockHolder {
        val frame = FrameLayout(parent.context)
        // A direct child of a RecyclerView needs RecyclerView.LayoutParams.
        frame.layoutParams = RecyclerView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return BlockHolder(frame)
    }

    // Each row is an empty frame; binding builds the block's views into it afresh.
    override fun onBindViewHolder(holder: BlockHolder, position: Int) {
        // Web views are destroyed before the frame is cleared, while they can still be found
        // inside it.
        releaseWebViews(holder.frame)
        holder.frame.removeAllViews()
        val value = items[position]
        // A failing builder is reported and leaves its row empty rather than crashing the list.
        val block = try {
            createBlock(holder.frame.context, value)
        } catch (e: Exception) {
            CommonUtils.showException(e)
            null
        }
        block?.let { holder.frame.addView(it) }
    }

    class BlockHolder(val frame: FrameLayout) : RecyclerView.ViewHolder(frame)

    // An embed's web view is not used again once its row is rebuilt: it is released.
    private fun releaseWebViews(view: View) {
        if (view is WebView) view.destroy()
        if (view is ViewGroup) for (i in 0 until view.childCount) releaseWebViews(view.getChildAt(i))
    }

    private fun createBlock(context: Context, value: AMSCustomPagesValue): View? {
        // The when covers every type plus null, so adding a type to the enum will not compile
        // until it is handled here. A null type gives an empty row.
        return when (value.itemType) {
            AMSCustomPagesValue.CustomPagesType.TITLE -> titleBlock(context, value.textValue)
            AMSCustomPagesValue.CustomPagesType.HEADING -> headingBlock(context, value)
            AMSCustomPagesValue.CustomPagesType.POST_HEADING -> postHeadingBlock(context, value)
            AMSCustomPagesValue.CustomPagesType.TEXT -> htmlBlock(context, value.textValue)
            AMSCustomPagesValue.CustomPagesType.CODE -> codeBlock(context, value.textValue)
            AMSCustomPagesValue.CustomPagesType.VIDEO -> videoBlock(context, value)
            AMSCustomPagesValue.CustomPagesType.YOUTUBE_VIDEO -> embedBlock(context, value.link)
            AMSCustomPagesValue.CustomPagesType.SPACER -> spacerBlock(context, value)
            // A feature image runs edge to edge; other images keep 16dp side margins.
            AMSCustomPagesValue.CustomPagesType.FEATURE_IMAGE -> imageBlock(context, value, 0)
            AMSCustomPagesValue.CustomPagesType.IMAGE -> imageBlock(context, value, 16)
            AMSCustomPagesValue.CustomPagesType.GALLERY -> galleryBlock(context, value)
            AMSCustomPagesValue.CustomPagesType.BUTTON -> buttonBlock(context, value)
            AMSCustomPagesValue.CustomPagesType.SEPARATOR -> separatorBlock(context, value)
            // Tag chips report isCategory as false.
            AMSCustomPagesValue.CustomPagesType.TAG_LIST -> chipBlock(context, value.tagsList, false)
            null -> null
        }
    }

    // An empty title (a post's, whose text moved to the post heading) takes no space.
    private fun titleBlock(context: Context, text: String?): View? {
        if (text.isNullOrEmpty()) return null
        return textView(context, text, 22f, true).apply { setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 4)) }
    }

    private fun headingBlock(context: Context, value: AMSCustomPagesValue): View {
        val view = textView(context, value.textValue ?: "", 18f, true)
        // END and START follow the layout direction, so in a right-to-left layout RIGHT aligns to
        // the left. LEFT and an unset value both give START.
        view.gravity = when (value.textAlign) {
            AMSCustomPagesValue.PageTextAlign.RIGHT -> Gravity.END
            AMSCustomPagesValue.PageTextAlign.CENTER -> Gravity.CENTER_HORIZONTAL
            else -> Gravity.START
        }
        view.setPadding(dp(context, 16), dp(context, 8), dp(context, 16), dp(context, 4))
        return view
    }

    // Title, then author picture, author name and date on one line, then the category chips.
    private fun postHeadingBlock(context: Context, value: AMSCustomPagesValue): View {
        val column = LinearLayout(context)
        column.orientation = LinearLayout.VERTICAL
        column.setPadding(0, dp(context, 12), 0, dp(context, 4))
        column.addView(textView(context, value.textValue ?: "", 22f, true).apply {
            setPadding(dp(context, 16), 0, dp(context, 16), dp(context, 4))
        })

        val meta = LinearLayout(context)
        meta.orientation = LinearLayout.HORIZONTAL
        meta.gravity = Gravity.CENTER_VERTICAL
        meta.setPadding(dp(context, 16), 0, dp(context, 16), 0)
        // The author picture is a 32dp square cropped to fill, shown only when there is an image
        // link.
        if (!value.imageLink.isNullOrEmpty()) {
            val picture = ImageView(context)
            picture.scaleType = ImageView.ScaleType.CENTER_CROP
            picture.layoutParams = LinearLayout.LayoutParams(dp(context, 32), dp(context, 32)).apply {
                marginEnd = dp(context, 8)
            }
            AMSViewUtils.setImage(context, value.imageLink!!, picture)
            meta.addView(picture)
        }
        // Joins the author and the trimmed date with a spaced middle dot, dropping blank parts.
        // Both give "name  ·  date", one gives just that part, and neither gives no text.
        val parts = listOfNotNull(value.author?.takeIf { it.isNotEmpty() }, value.createdDate?.trim()?.takeIf { it.isNotEmpty() })
        if (parts.isNotEmpty()) {
            meta.addView(textView(context, parts.joinToString("  ·  "), 13f, false).apply { setTextColor(Color.DKGRAY) })
        }
        // The meta row is added only when it holds a picture or text.
        if (meta.childCount > 0) column.addView(meta)

        chipBlock(context, value.categoryList, true)?.let { column.addView(it) }
        return column
    }

    // Paragraph HTML; a link inside it is handed to onWebviewRedirection.
    private fun htmlBlock(context: Context, html: String?): View {
        // Compact mode separates block elements with single line breaks.
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT))
        // Each URLSpan is replaced by a ClickableSpan over the same range with the same flags, so
        // a link tap goes to onWebviewRedirection instead of opening a viewer. The URL is read
        // before the span is removed. With no pageListener, a link tap does nothing.
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            val flags = text.getSpanFlags(span)
            val url = span.url
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    pageListener?.onWebviewRedirection(url)
                }
            }, start, end, flags)
        }
        val view = textView(context, "", 15f, false)
        view.text = text
        // Without LinkMovementMethod, a ClickableSpan does not receive taps.
        view.movementMethod = LinkMovementMethod.getInstance()
        view.setPadding(dp(context, 16), dp(context, 4), dp(context, 16), dp(context, 4))
        return view
    }

    private fun codeBlock(context: Context, code: String?): View {
        val view = textView(context, code ?: "", 13f, false)
        view.typeface = Typeface.MONOSPACE
        // Fixed grey colours, not taken from the theme.
        view.setBackgroundColor(Color.rgb(0xF1, 0xF1, 0xF1))
        view.setTextColor(Color.rgb(0x20, 0x20, 0x20))
        view.setPadding(dp(context, 12), dp(context, 10), dp(context, 12), dp(context, 10))
        return framed(context, view, 16, 6)
    }

    // A file video: its thumbnail with a play mark; a tap plays it in place.
    private fun videoBlock(context: Context, value: AMSCustomPagesValue): View {
        // The frame's shape comes from the block's image width and height, as worked out in
        // sizedFrame.
        val frame = sizedFrame(context, value.imageWidth, value.imageHeight)
        frame.setBackgroundColor(Color.BLACK)
        val thumbnail = ImageView(context)
        thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        frame.addView(thumbnail, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (!value.imageLink.isNullOrEmpty()) AMSViewUtils.setImage(context, value.imageLink!!, thumbnail)
        val play = textView(context, context.getString(R.string.ams_page_play), 40f, false)
        play.setTextColor(Color.WHITE)
        frame.addView(play, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        val link = value.link
        if (!link.isNullOrEmpty()) {
            // Without a link, the thumbnail is not tappable. The first tap replaces the thumbnail
            // and play mark with a VideoView and removes the frame's listener so the swap cannot
            // run twice. Later taps on the video pause or resume it. Rebinding the row brings the
            // thumbnail back.
            frame.setOnClickListener {
                frame.removeAllViews()
                frame.setOnClickListener(null)
                val video = VideoView(context)
                frame.addView(video, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER))
                video.setVideoURI(Uri.parse(link))
                video.setOnClickListener { if (video.isPlaying) video.pause() else video.start() }
                video.start()
            }
        }
        return framed(context, frame, 16, 6)
    }

    // YouTube, Vimeo and Facebook: the embed URL in a 16:9 web view.
    private fun embedBlock(context: Context, link: String?): View {
        // Always 16:9, whatever the video's own shape.
        val frame = AMSAspectFrame(context, 16f / 9f)
        frame.setBackgroundColor(Color.BLACK)
        val web = WebView(context)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        // Playback needs a tap on the embed; nothing starts on its own.
        web.settings.mediaPlaybackRequiresUserGesture = true
        // A plain WebViewClient keeps navigation inside this web view.
        web.webViewClient = WebViewClient()
        frame.addView(web, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (!link.isNullOrEmpty()) web.loadUrl(link)
        return framed(context, frame, 16, 6)
    }

    private fun spacerBlock(context: Context, value: AMSCustomPagesValue): View {
        val view = View(context)
        // heightValue is read as dp, and a missing or non-numeric value gives 0, an invisible
        // spacer. The spacer is not framed, so this height is exactly what the row gets.
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, number(value.heightValue, 0f)))
        return view
    }

    private fun separatorBlock(context: Context, value: AMSCustomPagesValue): View {
        val line = View(context)
        line.setBackgroundColor(AMSViewUtils.getColor(value.color, Color.LTGRAY))
        line.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(context, number(value.heightValue, 1f)).coerceAtLeast(1)
        )
        return framed(context, line, 16, 8)
    }

    // A feature image spans the full width; a plain image keeps side margins.
    private fun imageBlock(context: Context, value: AMSCustomPagesValue, sideMargin: Int): View {
        val image = ImageView(context)
        // With a known ratio, the image is cropped to that shape. Without one, adjustViewBounds
        // keeps the picture's own proportions across the full width.
        val ratio = parseRatio(value.aspectRatio)
        val view: View = if (ratio != null) {
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            AMSAspectFrame(context, ratio).apply {
                addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            }
        } else {
            image.adjustViewBounds = true
            image.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            image
        }
        if (!value.imageLink.isNullOrEmpty()) AMSViewUtils.setImage(context, value.imageLink!!, image)
        // A feature image also gets no vertical margin; other images get 6dp.
        return framed(context, view, sideMargin, if (sideMargin == 0) 0 else 6)
    }

    // Rows of `column` images (2 when unset), each cell of the block's aspect ratio (square when unset).
    private fun galleryBlock(context: Context, value: AMSCustomPagesValue): View {
        // A missing list gives an empty block with only its margins.
        val images = value.imageList ?: arrayListOf()
        val columns = value.column?.takeIf { it > 0 } ?: 2
        val ratio = parseRatio(value.aspectRatio) ?: 1f
        val grid = LinearLayout(context)
        grid.orientation = LinearLayout.VERTICAL
        var index = 0
        // Steps one row at a time: 5 images in 2 columns give rows [0,1], [2,3] and [4, empty].
        while (index < images.size) {
            val row = LinearLayout(context)
            row.orientation = LinearLayout.HORIZONTAL
            for (col in 0 until columns) {
                // Zero width with weight 1 makes every cell the same width.
                val cellParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
                cellParams.setMargins(dp(context, 2), dp(context, 2), dp(context, 2), dp(context, 2))
                // Captured for each cell, so each image reports its own index.
                val position = index + col
                if (position < images.size) {
                    val cell = AMSAspectFrame(context, ratio)
                    val image = ImageView(context)
                    image.scaleType = ImageView.ScaleType.CENTER_CROP
                    image.setBackgroundColor(Color.rgb(0xE0, 0xE0, 0xE0))
                    cell.addView(image, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                    AMSViewUtils.setImage(context, images[position], image)
                    // Passes the whole list, with this image's index and the tapped view.
                    image.setOnClickListener { pageListener?.onGalleyItemClick(images, position, image) }
                    row.addView(cell, cellParams)
                } else {
                    // The Space keeps images in the last row the same width as those in the rows
                    // above.
                    row.addView(Space(context), cellParams)
                }
            }
            grid.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            index += columns
        }
        return framed(context, grid, 14, 6)
    }

    private fun buttonBlock(context: Context, value: AMSCustomPagesValue): View {
        val button = textView(context, value.textValue ?: "", 16f, true)
        button.gravity = Gravity.CENTER
        button.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12))
        val radius = dp(context, 8).toFloat()
        // Uses the block's own colour, otherwise the theme's; when neither gives a drawable, a
        // fixed blue is used.
        val colorModel = value.buttonColor ?: AMSColorUtils.buttonCustomBackgroundColor
        button.background = AMSViewUtils.getDrawable(colorModel, radius) ?: GradientDrawable().apply {
            setColor(Color.rgb(0x1E, 0x63, 0xC8))
            cornerRadius = radius
        }
        // The text colour works the same way, with white as the fallback.
        button.setTextColor(AMSViewUtils.getColor(value.textColor ?: AMSColorUtils.buttonCustomTextColor, Color.WHITE))
        button.isClickable = true
        button.setOnClickListener { pageListener?.onButtonClick(value) }
        return framed(context, button, 16, 8)
    }

    // Category chips (isCategory) or tag chips; a tap opens that category's or tag's posts.
    private fun chipBlock(context: Context, list: List<AMSFilterModel>?, isCategory: Boolean): View? {
        // A null or empty list gives no view, so callers add nothing.
        if (list.isNullOrEmpty()) return null
        val group = ChipGroup(context)
        for (model in list) {
            val chip = Chip(context)
            chip.text = model.itemName ?: ""
            chip.setOnClickListener {
                // A missing id or name is passed as an empty string.
                pageListener?.onCatTagItemClick(model.itemId ?: "", model.itemName ?: "", isCategory)
            }
            group.addView(chip)
        }
        return framed(context, group, 16, 4)
    }

    private fun textView(context: Context, text: String, sizeSp: Float, bold: Boolean): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        // A fixed dark text colour; builders that need a different one set it afterwards.
        view.setTextColor(Color.rgb(0x21, 0x21, 0x21))
        if (bold) view.setTypeface(view.typeface, Typeface.BOLD)
        // framed reuses these params, so a builder that sets its own keeps them.
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return view
    }

    // Wraps a block with side and vertical margins (dp).
    private fun framed(context: Context, view: View, side: Int, vertical: Int): View {
        val frame = FrameLayout(context)
        frame.setPadding(dp(context, side), dp(context, vertical), dp(context, side), dp(context, vertical))
        // Keeps the view's own FrameLayout params, such as a separator's height or a fixed video
        // height; any other view fills the width and wraps its height.
        val params = view.layoutParams as? FrameLayout.LayoutParams
            ?: FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        frame.addView(view, params)
        return frame
    }

    // A video frame: width and height from the style give its shape; a height alone is a fixed
    // height; neither gives 16:9.
    private fun sizedFrame(context: Context, width: Float, height: Float): FrameLayout {
        return when {
            // For example, 640 by 360 gives about 1.78 (16:9). A height alone, such as 200, is
            // read as dp. A width alone, or neither, gives 16:9.
            height > 0f && width > 0f -> AMSAspectFrame(context, width / height)
            height > 0f -> FrameLayout(context).apply {
                layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(context, height))
            }
            else -> AMSAspectFrame(context, 16f / 9f)
        }
    }

    /**
     * Whitespace is trimmed, so " 12 " gives 12, while "12px" gives the fallback.
     */
    private fun number(value: String?, fallback: Float): Float = value?.trim()?.toFloatOrNull() ?: fallback

    private fun dp(context: Context, value: Int): Int = dp(context, value.toFloat())

    /**
     * applyDimension gives pixels, which are truncated: 1dp at density 1.5 is 1.5px and becomes 1.
     */
    private fun dp(context: Context, value: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.resources.displayMetrics).toInt()

    companion object {
        /** "16:9", "16/9", "16x9" or "1.78" as width / height; null when absent or not a shape. */
        fun parseRatio(value: String?): Float? {
            val text = value?.trim() ?: return null
            // Splits on any of the four separators. "16:9" gives 16 and 9, about 1.78; "1.78"
            // stays one part and is read as a number; "4x3x2" has three parts and gives null. A
            // zero height, or a result of 0 or less, also gives null.
            val parts = text.split(':', '/', 'x', 'X')
            val ratio = if (parts.size == 2) {
                val w = parts[0].trim().toFloatOrNull()
                val h = parts[1].trim().toFloatOrNull()
                if (w != null && h != null && h > 0f) w / h else null
            } else {
                text.toFloatOrNull()
            }
            return ratio?.takeIf { it > 0f }
        }
    }
}

/** A frame whose height follows its width at a fixed width / height ratio. */
class AMSAspectFrame(context: Context, private val ratio: Float) : FrameLayout(context) {

    /**
     * By default it fills the width and wraps its height, so framed keeps these params.
     */
    init {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height is the width divided by the ratio, and both are exact: 1080px at 16:9 gives
        // 607px. With no width to go on, measuring falls back to the normal rules.
        if (ratio > 0f && width > 0) {
            super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((width / ratio).toInt(), MeasureSpec.EXACTLY)
            )
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
