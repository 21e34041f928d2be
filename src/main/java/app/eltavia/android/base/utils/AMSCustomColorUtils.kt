/*
 * Turns a settings response into the shared theme held in AMSColorUtils and answers colour queries
 * for the bottom menu. updateColorTheme stores the response, clears the cached colour models and
 * then fills AMSColorUtils through the private getters, so it has to run before those shared
 * values mean anything. Each colour getter tries the structured app_data object first, then a
 * plain colour string, then a fixed default. app_data becomes an AMSColorModel through
 * getCustomTextColor or getCustomBackgroundColor, and strings go through getCustomColorString.
 * Models built from app_data are cached, as are the bottom bar's string and style-less default;
 * other fallbacks are rebuilt on each call.
 */
package app.eltavia.android.base.utils

import app.eltavia.android.R
import app.eltavia.android.network.response.settingsResponse.AppData
import app.eltavia.android.network.response.settingsResponse.SettingsResponse

import com.obvomex.baselibrary.model.AMSColorItem
import com.obvomex.baselibrary.model.AMSColorModel
import com.obvomex.baselibrary.utils.AMSColorUtils
import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * As a Kotlin object its state is process-wide, so every caller reads the response most recently
 * passed to updateColorTheme.
 */
object AMSCustomColorUtils {

    /**
     * Stays null until updateColorTheme runs; while it is null every getter skips its let block
     * and goes straight to its default or cached return.
     */
    private var settingsResp: SettingsResponse? = null
    /**
     * These five caches mean "not built yet" when null; clearThemes resets all of them so a new
     * response is not answered with models from the old one.
     */
    private var titleBackgroundColorValue: AMSColorModel? = null
    private var titleTextColor: AMSColorModel? = null
    private var buttonBackgroundColorValue: AMSColorModel? = null
    private var buttonTextColorValue: AMSColorModel? = null
    private var bottomBackgroundColorValue: AMSColorModel? = null
    /**
     * Kept as a Float because AMSColorUtils.titleHeight takes one; it is independent of the
     * settings response and clearThemes does not reset it.
     */
    private var statusHeight: Float = 0f

    fun updateColorTheme(data: SettingsResponse){
        try{
            // The response is stored before clearThemes so that the getters called below read the
            // new data and refill the empty caches from it.
            settingsResp = data

            settingsResp?.let {
                clearThemes()

                // Without base_style the title and primary colours in AMSColorUtils are left as
                // they were, rather than being reset to the white default.
                if (settingsResp?.appearance?.base_style != null) {
                    // getTitleBarColor is called twice; after the first call an app_data colour
                    // comes from the cache, but a string or default colour is built again, giving
                    // two separate models.
                    AMSColorUtils.titleBackColorValue = getTitleBarColor()
                    AMSColorUtils.primaryColor = getTitleBarColor()
                }

                AMSColorUtils.bottomBackgroundColor = getBottomBarBackgroundColor()

                AMSColorUtils.secondaryColor = getTitleCustomTextColor()
                AMSColorUtils.buttonCustomTextColor = getButtonCustomTextColor()
                AMSColorUtils.buttonCustomBackgroundColor = getButtonBackgroundColor()

                // Button text size and font are fixed here and are not taken from the response.
                AMSColorUtils.buttonTextSize = 16f
                AMSColorUtils.titleFontName = getTitleFont()
                AMSColorUtils.buttonTextFont = R.font.poppinsregular
            }

        } catch (e: Exception) {
            // A failure partway through leaves the AMSColorUtils fields that were already assigned
            // with their new values and the rest unchanged.
            AMSUtils.showException(e)
        }
    }

    /**
     * Can be called before or after updateColorTheme; it only converts the Int to a Float and
     * pushes it straight into AMSColorUtils.titleHeight.
     */
    fun setStatusHeight(height: Int){
        statusHeight = height.toFloat()
        AMSColorUtils.titleHeight = statusHeight
    }

    /**
     * Defaults to black, while the title bar background defaults to white.
     */
    private fun getTitleCustomTextColor(): AMSColorModel {
        settingsResp?.let {
            try {
                // Once a model has been cached, this branch is skipped and the return at the end
                // hands back the cached model.
                if (titleTextColor == null) {
                    if(settingsResp?.appearance?.base_style?.header_secondary_color_object?.app_data != null){
                        // getCustomTextColor returns non-null whenever its argument is non-null,
                        // which the check above guarantees, so the !! on the next line holds.
                        titleTextColor = getCustomTextColor(settingsResp?.appearance?.base_style?.header_secondary_color_object?.app_data)
                        return titleTextColor!!
                    }
                    else{
                        // The string and default branches return without caching, so each call
                        // builds a fresh model.
                        if(settingsResp?.appearance?.base_style?.header_secondary_color != null) {
                            return getCustomColorString(
                                settingsResp?.appearance?.base_style?.header_secondary_color.toString(),
                                "1"
                            )
                        }
                        else{
                            return getCustomColorString("#000000", "1")
                        }

                    }
                }
            } catch (e: Exception) {
                AMSUtils.showException(e)
            }
        }
        return  titleTextColor!!
    }

    private fun getTitleBarColor(): AMSColorModel {
        settingsResp?.let{
            try {
                // Same three-step order as the title text colour: app_data object, then
                // header_primary_color string, then white.
                if(titleBackgroundColorValue == null) {
                    if (settingsResp?.appearance?.base_style != null
                        && settingsResp?.appearance?.base_style?.header_primary_color_object?.app_data != null
                    ) {
                        titleBackgroundColorValue = getCustomBackgroundColor(
                            settingsResp?.appearance?.base_style?.header_primary_color_object?.app_data
                        )
                        return  titleBackgroundColorValue!!
                    }
                    else{
                        if(settingsResp?.appearance?.base_style?.header_primary_color != null) {
                            return getCustomColorString(
                                settingsResp?.appearance?.base_style?.header_primary_color.toString(),
                                "1"
                            )
                        }
                        else{
                            return getCustomColorString("#FFFFFF", "1")
                        }

                    }
                }
            }
            catch (e: Exception){
                AMSUtils.showException(e)
            }
        }
        // Reached when there is no response, when the cache was already filled, or after an
        // exception; with an empty cache it gives white rather than throwing.
        if(titleBackgroundColorValue == null){
            return getCustomColorString("#FFFFFF", "1")
        }
        else{
            return titleBackgroundColorValue!!
        }

    }

    private fun getTitleFont(): String {
        settingsResp?.let{
            try{
                // Any non-null font name is returned as is; only a missing name or missing
                // base_style falls back to the fixed name below.
                if(settingsResp?.appearance?.base_style?.header_font_name != null) {
                    return settingsResp?.appearance?.base_style?.header_font_name!!
                }
            }
            catch (e: Exception){
                AMSUtils.showException(e)
            }
        }

        return "Poppins-Regular"
    }

    fun getBottomBarBackgroundColor(): AMSColorModel {
        settingsResp?.let{
            try{
                if(bottomBackgroundColorValue == null) {
                    // Without a bottom menu style the cached white default below is used
                    if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style != null) {
                        // An app_data object wins over the plain bottom_menu_bg_colour string when
                        // both are present.
                        if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_bg_colour_object?.app_data != null) {
                            bottomBackgroundColorValue = getCustomBackgroundColor(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_bg_colour_object?.app_data)
                            return  bottomBackgroundColorValue!!
                        }
                        else{
                            if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_bg_colour != null) {
                                // Unlike the other getters, the string result is cached and then
                                // returned by the shared return at the end of the method.
                                bottomBackgroundColorValue = getCustomColorString(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_bg_colour.toString(), "1")
                                }
                            else{
                                // With a style but no colour fields, white is returned without
                                // caching, so the next call checks the response again.
                                return getCustomColorString("#FFFFFF", "1")
                            }
                        }
                    }
                }
            }
            catch (e: Exception){
                AMSUtils.showException(e)
            }
        }

        // Also reached when there is no response or when an exception was caught; in both cases
        // white is cached.
        if(bottomBackgroundColorValue == null){
            bottomBackgroundColorValue = getCustomColorString("#FFFFFF", "1")
        }

        return bottomBackgroundColorValue!!
    }

    /**
     * Only the first colour of the object's list is used; an empty list makes get(0) throw, the
     * catch runs and the method returns the initial black.
     */
    fun getBottomBarNormalTextColor(): String {
        var color = "#000000"
        try{
            settingsResp?.let{
                if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_text_colour_object?.app_data != null) {
                    color = settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_text_colour_object?.app_data?.colors?.get(0)?.hex ?: "#000000"
                }
                else {
                    // The plain string fallback is the shared icon-and-text colour, so text and
                    // icon take the same colour in that case.
                    if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_icon_and_text_colour != null) {
                        color = settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_icon_and_text_colour ?: "#000000"
                    } else {
                        color = "#000000"
                    }
                }
            }

        }
        catch (e: Exception){
            AMSUtils.showException(e)
        }

        return color
    }

    /**
     * Has no plain string fallback: without an app_data object the result is always black.
     */
    fun getBottomBarSelectedIconColor(): String {
        var color = "#000000"
        try{
            settingsResp?.let{
                if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_selected_icon_colour_object?.app_data != null) {
                    color = settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_selected_icon_colour_object?.app_data?.colors?.get(0)?.hex ?: "#000000"
                }
            }

        }
        catch (e: Exception){
            AMSUtils.showException(e)
        }

        return color
    }

    /**
     * Like the selected icon colour, this reads only the app_data object and otherwise returns
     * black.
     */
    fun getBottomBarNormalIconColor(): String {
        var color = "#000000"
        try{
            settingsResp?.let{
                if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_icon_colour_object?.app_data != null) {
                    color = settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_icon_colour_object?.app_data?.colors?.get(0)?.hex ?: "#000000"
                }
            }

        }
        catch (e: Exception){
            AMSUtils.showException(e)
        }

        return color
    }

    /**
     * The plain fallback is bottom_menu_selected_item_colour, not a text-specific field.
     */
    fun getBottomBarSelectedTextColor(): String {
        var color = "#000000"
        try{
            settingsResp?.let{
                if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_selected_text_colour_object?.app_data != null) {
                    color = settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_selected_text_colour_object?.app_data?.colors?.get(0)?.hex ?: "#000000"
                }
                else {
                    if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_selected_item_colour != null) {
                        color = settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_selected_item_colour ?: "#000000"
                    } else {
                        color = "#000000"
                    }
                }
            }

        }
        catch (e: Exception){
            AMSUtils.showException(e)
        }

        return color
    }

    /**
     * Returns "-1" rather than a colour when neither the object nor the string is set, or when an
     * exception is caught, so callers can tell "no border" apart from a real colour.
     */
    fun getBottomBarBorderColor(): String {

        try{
            settingsResp?.let{
                if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_border_colour_object?.app_data != null) {
                    return settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_border_colour_object!!.app_data!!.colors?.get(0)?.hex.toString()
                }
                else {
                    if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_border_colour != null) {
                        return settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_border_colour!!
                    }
                }
            }

        }
        catch (e: Exception){
            AMSUtils.showException(e)
        }

        return "-1"
    }

    /**
     * Reads the alpha of the first border colour; a border given only as a plain string, or an
     * empty colour list, gives 1.0.
     */
    fun getBottomBarBorderAlpha(): Float {
        var alpha = 1.0F
        try{
            settingsResp?.let{
                if(settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_border_colour_object?.app_data != null) {
                    alpha = settingsResp?.appearance?.bottom_menu?.bottom_menu_style?.bottom_menu_border_colour_object?.app_data?.colors?.get(0)?.alpha ?: 1.0F
                }
            }

        }
        catch (e: Exception){
            AMSUtils.showException(e)
        }

        return alpha
    }

    /**
     * The app_data model is cached, while the string and white defaults are rebuilt on each call.
     */
    private fun getButtonBackgroundColor(): AMSColorModel {
        settingsResp?.let{
            try {
                if(buttonBackgroundColorValue == null) {
                    if (settingsResp?.appearance?.base_style?.button_color_object?.app_data != null) {
                        buttonBackgroundColorValue = getCustomBackgroundColor(
                            settingsResp?.appearance?.base_style?.button_color_object?.app_data)
                        return  buttonBackgroundColorValue!!
                    }
                    else{
                        if(settingsResp?.appearance?.base_style?.button_color != null) {
                            return getCustomColorString(settingsResp?.appearance?.base_style?.button_color.toString(), "1")
                        }
                        else{
                            return getCustomColorString("#FFFFFF", "1")
                        }

                    }
                }
            }
            catch (e: Exception){
                AMSUtils.showException(e)
            }

        }

        return  buttonBackgroundColorValue!!
    }

    /**
     * Has no try block of its own, so anything thrown here goes up to the catch in
     * updateColorTheme.
     */
    private fun getButtonCustomTextColor(): AMSColorModel {
        settingsResp?.let{
            if (buttonTextColorValue == null) {
                if (settingsResp?.appearance?.base_style?.button_text_color_object?.app_data != null) {
                    buttonTextColorValue = getCustomTextColor(
                        settingsResp?.appearance?.base_style?.button_text_color_object?.app_data)
                    return  buttonTextColorValue!!
                }
                else{
                    if(settingsResp?.appearance?.base_style?.button_text_color != null) {
                        return getCustomColorString(settingsResp?.appearance?.base_style?.button_text_color.toString(), "1")
                    }
                    else{
                        return getCustomColorString("#000000", "1")
                    }

                }
            }
        }
        return buttonTextColorValue!!
    }

    /**
     * Clears only the cached models; settingsResp and statusHeight are kept.
     */
    private fun clearThemes(){
        titleBackgroundColorValue = null
        bottomBackgroundColorValue = null
        titleTextColor = null
        buttonBackgroundColorValue = null
        buttonTextColorValue = null
    }

    /**
     * The gradient type in appData is not read, so text colours are always built as NORMAL. Data
     * without a colour list gives plain black, the text colour getters' own fallback.
     */
    fun getCustomTextColor(appData: AppData?): AMSColorModel? {
        if(appData != null) {
            var colors: ArrayList<AMSColorItem> = ArrayList()
            var customtextColor: AMSColorModel? = null

            if(appData.colors != null) {
                val colorsObject = appData.colors
                val locations = appData.locations
                val angle = appData.angle
                val type = AMSViewUtils.ColorType.NORMAL

                colorsObject?.let{
                    for (i in colorsObject.indices) {
                        val color = colorsObject[i]
                        val amsColorItem = AMSColorItem()
                        amsColorItem.hex = color.hex
                        amsColorItem.alpha = color.alpha
                        try {
                            if(locations != null) {
                                // Locations are matched to colours by index, so with three colours
                                // and one location only the first item gets a location and the
                                // other two keep the AMSColorItem default.
                                if (locations.size > i) {
                                    amsColorItem.location = locations[i]
                                }
                            }

                        }
                        catch (e: Exception){
                            AMSUtils.showException(e)
                        }
                        colors.add(amsColorItem)
                    }

                    customtextColor = AMSColorModel.Builder
                        .setColorAngle(angle)
                        .setColorType(type)
                        .setColorList(colors)
                        .build()
                }
            }
            return customtextColor ?: getCustomColorString("#000000", "1")
        }
        return null
    }

    /**
     * Unlike getCustomTextColor, a null argument gives a white model instead of null, so the
     * result is never null.
     */
    fun getCustomBackgroundColor(appData: AppData?): AMSColorModel? {
        if(appData != null) {
            var colors: ArrayList<AMSColorItem> = ArrayList()

            val colorsObject = appData.colors
            val locations = appData.locations
            val angle = appData.angle
            val type = appData.type
            var colorType = AMSViewUtils.ColorType.NORMAL

            // A null colour list throws a NullPointerException here; the getters in this object
            // call this method inside try blocks.
            for (i in colorsObject!!.indices) {
                val color = colorsObject[i]
                val amsColorItem = AMSColorItem()
                amsColorItem.hex = color.hex
                amsColorItem.alpha = color.alpha
                if(locations != null) {
                    if (locations.size > i) {
                        amsColorItem.location = locations[i]
                    }
                }
                colors.add(amsColorItem)

            }

            // "linear" maps to LINEAR and "circle" to CIRCLE; any other string, or a null type,
            // leaves the NORMAL set above.
            if (type != null) {
                when(type){
                    "linear" -> colorType = AMSViewUtils.ColorType.LINEAR
                    "circle" -> colorType = AMSViewUtils.ColorType.CIRCLE
                    else -> {}
                }
            }

            // The angle is passed through from appData unchanged; for a NORMAL type it is still
            // set on the builder.
            return AMSColorModel.Builder
                .setColorAngle(angle)
                .setColorType(colorType)
                .setColorList(colors)
                .build()

        }
        else{
            return getCustomColorString("#FFFFFF", "1")
        }
    }

    /**
     * Builds a single-colour NORMAL model at angle 0; for example "red" has no '#', so it becomes
     * "#a1a1a1" with the given alpha.
     */
    fun getCustomColorString(colorStr: String, alpha: String): AMSColorModel {
        var color = colorStr
        // Strings without a '#' fall back to a neutral grey
        if(!color.contains("#")){
            color = "#a1a1a1"
        }
        // The '#' check comes first, so only strings that already contain a '#' reach
        // AMSUtils.convert3DigToHex unchanged.
        color = AMSUtils.convert3DigToHex(color)
        var colors: ArrayList<AMSColorItem> = ArrayList()
        val type = AMSViewUtils.ColorType.NORMAL

        val amsColorItem = AMSColorItem()
        amsColorItem.hex = color

        // The alpha string is parsed with toFloat, so a non-numeric value throws
        // NumberFormatException; every call in this object passes "1".
        amsColorItem.alpha = alpha.toFloat()
        try {
            // A single colour has no gradient stops, so its location is set to an empty string.
            amsColorItem.location = ""
        }
        catch (e: Exception){
            AMSUtils.showException(e)
        }
        colors.add(amsColorItem)

        return AMSColorModel.Builder
            .setColorAngle(0.0F)
            .setColorType(type)
            .setColorList(colors)
            .build()
    }

}
