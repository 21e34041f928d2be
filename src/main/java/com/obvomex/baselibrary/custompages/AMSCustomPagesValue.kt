/*
 * Plain mutable holder in which every field starts null or zero, so whoever builds a block sets
 * only the fields its kind needs. Enums name the block kinds and alignments.
 */
package com.obvomex.baselibrary.custompages

import com.obvomex.baselibrary.model.AMSColorModel
import com.obvomex.baselibrary.posts.AMSFilterModel

/**
 * One block of a page or post, as AMSCustomPageAdapter renders it. itemType picks the block kind;
 * each kind reads only its own fields.
 */
class AMSCustomPagesValue {

    enum class CustomPagesType {
        TITLE, HEADING, POST_HEADING, TEXT, CODE, VIDEO, YOUTUBE_VIDEO, SPACER, FEATURE_IMAGE,
        IMAGE, GALLERY, BUTTON, SEPARATOR, TAG_LIST
    }

    enum class PageTextAlign {
        LEFT, RIGHT, CENTER
    }

    var itemType: CustomPagesType? = null

    /** Title, heading, HTML paragraph, code or button text. */
    var textValue: String? = null
    /**
     * Alignment of the block's text fields; null when the block gives none.
     */
    var textAlign: PageTextAlign? = null

    /** POST_HEADING: formatted date, author name (imageLink is then the author's picture). */
    var createdDate: String? = null
    var author: String? = null
    /**
     * The chips of a post, whose taps reach onCatTagItemClick with isCategory true for categories.
     */
    var categoryList: ArrayList<AMSFilterModel>? = null
    var tagsList: ArrayList<AMSFilterModel>? = null

    /** Image URL, video thumbnail or author picture. */
    var imageLink: String? = null

    /** Video URL, embed URL, or the action of a button ("page", "post", "url", "email", "phone"). */
    var link: String? = null

    /** Argument of a button's action (page id, post id, URL, address, number). */
    var target: String? = null

    /** Video size from the style, in dp; 0 when not given. */
    var imageHeight: Float = 0f
    var imageWidth: Float = 0f

    /** Spacer or separator height in dp, as a numeric string. */
    var heightValue: String? = null

    /** Width to height, such as "16:9", "4/3" or "1.5"; null keeps the image's own shape. */
    var aspectRatio: String? = null

    /**
     * GALLERY image URLs in display order; onGalleyItemClick receives this list together with the
     * tapped index.
     */
    var imageList: ArrayList<String>? = null

    /** Columns of a gallery. */
    var column: Int? = null

    var buttonColor: AMSColorModel? = null
    var textColor: AMSColorModel? = null

    /** Separator colour. */
    var color: AMSColorModel? = null
}
