package com.zenneto.ui.adapter.helper

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.zenneto.ui.adapter.Ad_Threads

/**
 * Swiping a conversation sideways asks to delete it: the adapter's deleteConv opens the
 * confirmation, whose cancel refreshes the list so the swiped row shows again.
 */
object ThreadSwipeHelper {

    fun setItemTouchHelper(recyclerView: RecyclerView, adapter: Ad_Threads?) {
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                adapter?.deleteConv(viewHolder.bindingAdapterPosition)
            }
        }).attachToRecyclerView(recyclerView)
    }
}
