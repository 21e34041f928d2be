/*
 * Describes a fill as a ColorType, an optional angle and a list of AMSColorItem stops, put
 * together through a shared singleton Builder.
 */
package com.obvomex.baselibrary.model

import com.obvomex.baselibrary.utils.AMSViewUtils

/**
 * A colour or gradient: its stops, the gradient kind and, for LINEAR, the angle in degrees.
 */
class AMSColorModel {
    var colorAngle: Float? = null
    var colorType: AMSViewUtils.ColorType = AMSViewUtils.ColorType.NORMAL
    var colorList: MutableList<AMSColorItem>? = null

    /**
     * Collects the parts between setX calls; build() hands out a new model and starts afresh.
     */
    object Builder {
        private var colorAngle: Float? = null
        private var colorType: AMSViewUtils.ColorType = AMSViewUtils.ColorType.NORMAL
        private var colorList: ArrayList<AMSColorItem> = ArrayList()

        fun setColorAngle(angle: Float?): Builder {
            colorAngle = angle
            return this
        }

        fun setColorType(type: AMSViewUtils.ColorType): Builder {
            colorType = type
            return this
        }

        fun setColorList(list: ArrayList<AMSColorItem>): Builder {
            colorList = list
            return this
        }

        /**
         * The model holds the very list passed to setColorList, and the builder then starts a new
         * empty one, so the next build does not share it. A build with no setters gives NORMAL, a
         * null angle and an empty list.
         */
        fun build(): AMSColorModel {
            val model = AMSColorModel()
            model.colorAngle = colorAngle
            model.colorType = colorType
            model.colorList = colorList
            colorAngle = null
            colorType = AMSViewUtils.ColorType.NORMAL
            colorList = ArrayList()
            return model
        }
    }
}
