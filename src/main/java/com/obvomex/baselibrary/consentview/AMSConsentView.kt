/*
 * A FrameLayout that inflates its own layout and gives the accept and close buttons default
 * backgrounds in init. The caller can then replace texts, colours, backgrounds, alignment and the
 * background image through setters. Both buttons forward taps to the listener set with
 * setConsentListener, read at tap time.
 */
package com.obvomex.baselibrary.consentview

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obvomex.baselibrary.R
import com.obvomex.baselibrary.model.AMSColorModel
import com.obvomex.baselibrary.utils.AMSColorUtils
import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * A consent form: a heading, the consent text, an accept and a close button over an optional
 * background image. Without styling the accept button takes the app's button colours
 * (AMSColorUtils).
 */
class AMSConsentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val backgroundImage: ImageView
    private val content: LinearLayout
    private val heading: TextView
    private val consentText: TextView
    private val acceptButton: TextView
    private val closeButton: TextView
    private var listener: AMSConsentViewListener? = null
    /**
     * The corner radius in pixels, 2dp until setAcceptButtonBackground changes it. solid() and
     * setCloseButtonText read it when they are called, so the close button gets a new radius only
     * if setAcceptButtonBackground is called first.
     */
    private var cornerRadius = 2f * resources.displayMetrics.density

    init {
        LayoutInflater.from(context).inflate(R.layout.ams_consent_view, this, true)
        backgroundImage = findViewById(R.id.ams_consent_background)
        content = findViewById(R.id.ams_consent_content)
        heading = findViewById(R.id.ams_consent_heading)
        consentText = findViewById(R.id.ams_consent_text)
        acceptButton = findViewById(R.id.ams_consent_accept)
        closeButton = findViewById(R.id.ams_consent_close)

        // Uses the theme's button text colour, with white as the fallback.
        acceptButton.setTextColor(AMSViewUtils.getColor(AMSColorUtils.buttonCustomTextColor, Color.WHITE))
        // Uses the theme's button background; when getDrawable returns none, a fixed solid colour
        // is used instead.
        acceptButton.background = AMSViewUtils.getDrawable(AMSColorUtils.buttonCustomBackgroundColor, cornerRadius)
            ?: solid(DEFAULT_ACCEPT_BACKGROUND)
        closeButton.background = solid(DEFAULT_CLOSE_BACKGROUND)

        // Taps before a listener is set do nothing.
        acceptButton.setOnClickListener { listener?.onAcceptBtnClick() }
        closeButton.setOnClickListener { listener?.onCloseBtnClick() }
    }

    fun setConsentListener(listener: AMSConsentViewListener) {
        this.listener = listener
    }

    fun setHeadingText(text: String) {
        heading.text = text
    }

    fun setHeadingText(text: String, color: AMSColorModel?) {
        heading.text = text
        // The current text colour is passed as the fallback, so an unreadable colour leaves the
        // text colour unchanged.
        heading.setTextColor(AMSViewUtils.getColor(color, heading.currentTextColor))
    }

    fun setConsentText(text: String) {
        consentText.text = text
    }

    fun setConsentText(text: String, color: AMSColorModel?) {
        consentText.text = text
        consentText.setTextColor(AMSViewUtils.getColor(color, consentText.currentTextColor))
    }

    fun setAcceptButtonText(text: String, textColor: AMSColorModel?) {
        acceptButton.text = text
        acceptButton.setTextColor(AMSViewUtils.getColor(textColor, acceptButton.currentTextColor))
    }

    fun setCloseButtonText(text: String, textColor: AMSColorModel?, backgroundColor: AMSColorModel?) {
        closeButton.text = text
        closeButton.setTextColor(AMSViewUtils.getColor(textColor, closeButton.currentTextColor))
        // Without a usable background colour, the close button keeps its default grey.
        AMSViewUtils.getDrawable(backgroundColor, cornerRadius)?.let { closeButton.background = it }
    }

    /**
     * radius is in dp.
     */
    fun setAcceptButtonBackground(color: AMSColorModel?, radius: Float) {
        // For example, 4dp at density 2.5 becomes 10px. The new radius also applies to close
        // backgrounds set later.
        cornerRadius = radius * resources.displayMetrics.density
        AMSViewUtils.getDrawable(color, cornerRadius)?.let { acceptButton.background = it }
    }

    fun setConsentTextAlignment(alignment: AMSConsent.consentTextAlign) {
        // Inside this class, LayoutParams means FrameLayout.LayoutParams, so the content block
        // must sit directly in a FrameLayout.
        val params = content.layoutParams as LayoutParams
        params.gravity = when (alignment) {
            AMSConsent.consentTextAlign.TOP -> Gravity.TOP
            AMSConsent.consentTextAlign.BOTTOM -> Gravity.BOTTOM
            AMSConsent.consentTextAlign.CENTER -> Gravity.CENTER_VERTICAL
        }
        // Assigning the params again makes the new gravity take effect.
        content.layoutParams = params
    }

    fun setBackgroundImage(url: String) {
        AMSViewUtils.setImage(context, url, backgroundImage)
    }

    private fun solid(color: Int): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.cornerRadius = cornerRadius
        return drawable
    }

    private companion object {
        val DEFAULT_ACCEPT_BACKGROUND = Color.parseColor("#3F51B5")
        val DEFAULT_CLOSE_BACKGROUND = Color.parseColor("#E0E0E0")
    }
}
