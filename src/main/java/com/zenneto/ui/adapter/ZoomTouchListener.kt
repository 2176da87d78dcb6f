package com.zenneto.ui.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.ortiz.touchview.TouchImageView

/**
 * Touch of a zoomable picture in the gallery: a single tap (not the first tap of a double tap, which
 * zooms) closes the gallery through the adapter's listener; every touch also goes to the picture,
 * which zooms and pans.
 */
class ZoomTouchListener(private val adapter: Ad_PicturesZoomableViewPager, private val image: TouchImageView, context: Context) : View.OnTouchListener {

    private val mTapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            adapter.mListener.back()
            return true
        }
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        mTapDetector.onTouchEvent(event)
        return image.onTouchEvent(event)
    }
}
