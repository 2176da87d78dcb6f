/*
 * Drives ViewPagerClickableLooping with a three-picture LoopingPager in a 400 by 400 activity,
 * settling its scroll animations by hand after each page change. It checks that the pager opens on
 * the first real page, that going past either end lands on the real page at the other end, that
 * clicks and indicator changes report places in the caller's list rather than adapter positions,
 * and that a single picture is not looped.
 */
package com.zenneto.ui.customView

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenneto.ui.adapter.helper.LoopingPager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ViewPagerClickableLoopingTest {

    private class Pictures(context: Context, private val urls: List<String>) : LoopingPager<String>(context, urls, true) {
        override fun inflateView(pos: Int, container: ViewGroup, type: Int): View = TextView(container.context)
        /**
         * bindView reads urls[pos] from the same list the test later shrinks with retainAll.
         */
        override fun bindView(convertView: View, pos: Int, type: Int) {
            (convertView as TextView).text = urls[pos]
        }
    }

    /**
     * Each of the 60 rounds advances the main looper by 20 ms and pumps the scroller, about 1.2 s
     * in all, so a smooth page change can run to its end before the asserts read the current item.
     */
    private fun settle(pager: ViewPagerClickableLooping) = repeat(60) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        pager.computeScroll()
    }

    /**
     * A down and an up at the same point 50 ms apart with no move between: the pager takes this as
     * a tap on the current page, not a swipe.
     */
    private fun tap(pager: ViewPagerClickableLooping) {
        val t = SystemClock.uptimeMillis()
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200f, 200f, 0))
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200f, 200f, 0))
    }

    @Test
    fun picturesGoRoundAndReportTheirPlaceInTheList() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pager = ViewPagerClickableLooping(activity, null)
        activity.setContentView(pager, ViewGroup.LayoutParams(400, 400))
        val pictures = mutableListOf("a", "b", "c")
        val adapter = Pictures(activity, pictures)
        pager.adapter = adapter
        val clicks = ArrayList<Int>()
        val indicator = ArrayList<Int>()
        pager.setOnItemClickListener(object : ViewPagerClickable.OnItemClickListener {
            override fun onItemClick(position: Int) {
                clicks.add(position)
            }
        })
        pager.setIndicatorPageChangeListener(object : ViewPagerClickableLooping.IndicatorPageChangeListener {
            override fun onIndicatorProgress(selectingPosition: Int, progress: Float) {}
            override fun onIndicatorPageChange(newIndicatorPosition: Int) {
                indicator.add(newIndicatorPosition)
            }
        })
        settle(pager)

        // Opens on the first picture, after the copy of the last one; copies are not counted.
        assertEquals(1, pager.currentItem)
        assertEquals(3, pager.indicatorCount)
        tap(pager)
        // Adapter positions here are 0 for the copy of c, 1 to 3 for a, b and c, and 4 for the
        // copy of a, so the tap on page 1 reports 0.
        assertEquals(listOf(0), clicks)

        // Back from the first picture: round to the last one, no longer on its copy.
        pager.setCurrentItem(0, true)
        settle(pager)
        // Scrolling to 0, the copy of c, ends on 3, the real c, so the next tap reports 2.
        assertEquals(3, pager.currentItem)
        tap(pager)
        assertEquals(listOf(0, 2), clicks)

        // On from the last picture: round to the first one.
        pager.setCurrentItem(4, true)
        settle(pager)
        assertEquals(1, pager.currentItem)
        // Only the two wraps are reported, 2 on reaching c and 0 on reaching a again; opening on a
        // added nothing.
        assertEquals(listOf(2, 0), indicator)

        // A single picture does not go round.
        pictures.retainAll(listOf("a"))
        // reset makes the pager read the shrunk list again; with one picture there are no copies,
        // so the count is 1 and the current item 0.
        pager.reset()
        assertEquals(1, adapter.count)
        assertEquals(0, pager.currentItem)
    }
}
