/*
 * Holds the bottom bar settings and, in MoreValue, the more page settings, each filled through a
 * singleton builder. A caller chains the setters, which return the same builder through apply.
 * build() then returns the object filled so far and swaps in a new default one. Both builders are
 * objects, so every caller shares one pending value until someone calls build().
 */
package com.obvomex.baselibrary.model

/**
 * Configuration of AMSBottomBar: its items, the text and icon colours of normal and selected
 * tabs, the border colour and whether text and icons show. Built with [Builder]; the look of the
 * more page is built separately with [MoreBuilder].
 */
class AMSBottomBarValue {
    /**
     * Starts as an empty list. setBottomMenuList replaces it with the caller's list object rather
     * than adding to it.
     */
    var bottomMenuList: MutableList<AMSBottomMenuList> = arrayListOf()
    /**
     * The colour settings stay null until set; nothing here supplies a fallback.
     */
    var textNormalColor: AMSColorItem? = null
    var textSelectedColor: AMSColorItem? = null
    var imageNormalColor: AMSColorItem? = null
    var imageSelectedColor: AMSColorItem? = null
    var borderColor: AMSColorItem? = null
    var showText: Boolean = true
    var showIcon: Boolean = true

    /** Shape of the tile behind each icon on the more page. */
    enum class TileShape {
        Circle, RoundCornerSquare, Square
    }

    /**
     * Look of the more page: page and list backgrounds, item text and icon colours, the tile
     * behind each icon, grid (with [gridColumn] columns) or list, and the more item itself.
     */
    class MoreValue {
        /**
         * These are AMSColorModel, so they can hold gradients. The text, icon and tile border
         * colours are single AMSColorItem stops.
         */
        var moreBackgroundColor: AMSColorModel? = null
        var moreViewBackgroundColor: AMSColorModel? = null
        var moreTextColor: AMSColorItem? = null
        var moreIconColor: AMSColorItem? = null
        var moreTileBackgroundColor: AMSColorModel? = null
        var moreTileBorderColor: AMSColorItem? = null
        var showGridInMore: Boolean = false
        var moreShowIcon: Boolean = true
        var moreShowText: Boolean = true
        /**
         * Two columns unless gridColumn is called; any value passed in is stored as given.
         */
        var gridColumn: Int = 2
        var tileShape: TileShape = TileShape.Circle
        var moreBottomMenu: AMSBottomMenuList? = null
    }

    /** Each build() hands out the value set so far and starts a fresh one. */
    object Builder {
        /**
         * The pending value that the setters write into.
         */
        private var value = AMSBottomBarValue()

        fun setBottomMenuList(list: MutableList<AMSBottomMenuList>) = apply { value.bottomMenuList = list }
        fun setTextNormalColor(color: AMSColorItem) = apply { value.textNormalColor = color }
        fun setTextSelectedColor(color: AMSColorItem) = apply { value.textSelectedColor = color }
        fun setImageNormalColor(color: AMSColorItem) = apply { value.imageNormalColor = color }
        fun setImageSelectedColor(color: AMSColorItem) = apply { value.imageSelectedColor = color }
        fun setBorderColor(color: AMSColorItem) = apply { value.borderColor = color }
        fun setShowText(show: Boolean) = apply { value.showText = show }
        fun setShowIcon(show: Boolean) = apply { value.showIcon = show }

        /**
         * Example: setShowText(false).build() returns a value with showText false, and a second
         * build() straight after returns defaults with showText true.
         */
        fun build(): AMSBottomBarValue {
            val built = value
            value = AMSBottomBarValue()
            return built
        }
    }

    /** Each build() hands out the value set so far and starts a fresh one. */
    object MoreBuilder {
        private var value = MoreValue()

        fun moreBackgroundColor(color: AMSColorModel) = apply { value.moreBackgroundColor = color }
        fun moreViewBackgroundColor(color: AMSColorModel) = apply { value.moreViewBackgroundColor = color }
        fun moreTextColor(color: AMSColorItem) = apply { value.moreTextColor = color }
        fun moreIconColor(color: AMSColorItem) = apply { value.moreIconColor = color }
        fun moreTileBackgroundColor(color: AMSColorModel) = apply { value.moreTileBackgroundColor = color }
        fun moreTileBorderColor(color: AMSColorItem) = apply { value.moreTileBorderColor = color }
        fun isShowGridInMore(show: Boolean) = apply { value.showGridInMore = show }
        fun isMoreShowIcon(show: Boolean) = apply { value.moreShowIcon = show }
        fun isMoreShowText(show: Boolean) = apply { value.moreShowText = show }
        fun gridColumn(columns: Int) = apply { value.gridColumn = columns }
        fun tileShape(shape: TileShape) = apply { value.tileShape = shape }
        fun moreBottomMenu(item: AMSBottomMenuList) = apply { value.moreBottomMenu = item }

        /**
         * Same hand-off as Builder.build: afterwards moreBackgroundColor is null and gridColumn is
         * 2 again.
         */
        fun build(): MoreValue {
            val built = value
            value = MoreValue()
            return built
        }
    }
}
