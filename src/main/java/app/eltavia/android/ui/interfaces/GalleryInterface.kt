/*
 * onSwipeCloseDetected has an empty default body, so implementers need not override it.
 */
package app.eltavia.android.ui.interfaces

interface GalleryInterface {
    fun onSwipeCloseDetected() {}
}
