package com.zenneto.ui.adapter.helper

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.zenneto.data.model.thread.Thread
import com.zenneto.data.model.user.User
import com.zenneto.ui.adapter.Ad_Threads
import com.zenneto.ui.customView.RecyclerViewCustom
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ThreadSwipeHelperTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    @Test
    fun swipingAConversationAsksToDeleteIt() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val list = RecyclerViewCustom(activity, null)
        activity.setContentView(list, ViewGroup.LayoutParams(480, 800))
        list.layoutManager = LinearLayoutManager(activity)
        val threads = listOf(11L, 12L, 13L).map { userId -> Thread().apply { title = "t"; user = User().apply { id = userId } } }
        val adapter = Ad_Threads(threads)
        val asked = ArrayList<Pair<Int, Long>>()
        adapter.setListener(object : Ad_Threads.OnActionListener {
            override fun loadMore() {}
            override fun deleteConv(position: Int, id: Long) {
                asked.add(position to id)
            }
            override fun toProfileOther(user: User) {}
            override fun toThread(user: User) {}
        })
        list.adapter = adapter
        ThreadSwipeHelper.setItemTouchHelper(list, adapter)
        idle()

        // The second conversation is dragged to the left across the list.
        val row = list.getChildAt(1)
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 440f, y, 0))
        for (step in 1..10) list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 16L, MotionEvent.ACTION_MOVE, 440f - step * 40f, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, 40f, y, 0))
        idle()

        assertEquals(listOf(1 to 12L), asked)
    }
}
