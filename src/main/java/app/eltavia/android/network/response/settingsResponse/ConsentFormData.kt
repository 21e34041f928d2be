package app.eltavia.android.network.response.settingsResponse

/**
 * The consent form: the styled form (headingText, colours, layout "up"/"down", bgImage) or the
 * plain one (form_title, form_description). form_bool is 1 when the form is on.
 */
data class ConsentFormData(
    val form_bool: Int? = null,
    val form_title: String = "",
    val form_description: String = "",
    val headingText: String? = null,
    val disclaimerText: String? = null,
    val acceptButtonText: String? = null,
    val closeButtonText: String? = null,
    val layout: String? = null,
    val bgImage: String? = null,
    val primaryTextColourObject: ButtonColorObject? = null,
    val secondaryTextColourObject: ButtonColorObject? = null,
    val buttonBgColourObject: ButtonColorObject? = null,
    val buttonTextColourObject: ButtonColorObject? = null
)
