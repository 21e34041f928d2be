/*
 * Shows the images in a horizontal RecyclerView that a PagerSnapHelper snaps one page at a time. A
 * GestureDetector watches the same touches, and its vertical fling calls onSwipeCloseDetected,
 * which finishes the screen.
 */
package app.eltavia.android.ui.activities

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import app.eltavia.android.R
import app.eltavia.android.ui.adapters.GalleryRecyclerAdapter
import app.eltavia.android.ui.interfaces.GalleryInterface

import kotlin.math.abs

/**
 * The images of a gallery block, one per page, swiped sideways and opened at the tapped one.
 * Extras: "imageList" (the image URLs) and "viewPosition" (the tapped index). A quick vertical
 * swipe closes it.
 */
class GalleryActivity : AppCompatActivity(), GalleryInterface {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        // Without the extra the list is empty and nothing shows.
        val imageList = intent.getStringArrayListExtra("imageList") ?: arrayListOf()
        val viewPosition = intent.getIntExtra("viewPosition", 0)

        val recycler = findViewById<RecyclerView>(R.id.gallery_recycler)
        recycler.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycler.adapter = GalleryRecyclerAdapter(imageList, this, this) {}
        PagerSnapHelper().attachToRecyclerView(recycler)
        // An index outside the list is ignored and the first image shows, for example 5 with three
        // images.
        if (viewPosition in imageList.indices) recycler.scrollToPosition(viewPosition)

        // 120 dp in pixels, for example 360 at density 3.
        val closeDistance = 120 * resources.displayMetrics.density
        val detector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
                // No down event was recorded, so no distance can be measured.
                if (e1 == null) return false
                val dy = e2.y - e1.y
                // Closes only on a mostly vertical fling, up or down, longer than closeDistance,
                // for example dy of -400 px at density 3.
                if (abs(dy) > closeDistance && abs(velocityY) > abs(velocityX)) {
                    onSwipeCloseDetected()
                    return true
                }
                return false
            }
        })
        recycler.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                // The detector only watches; returning false leaves the touches to the
                // RecyclerView, so sideways swipes still page.
                return false
            }
        })
    }

    override fun onSwipeCloseDetected() {
        finish()
    }
}
