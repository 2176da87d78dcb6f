package com.zenneto.ui.customView

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The paged lists (news, threads, searches, user lists, home). While a next page loads, the
 * fragment shows its loader over the bottom of the list; once the page is in, the list moves up by
 * one row so the first new row shows.
 */
class RecyclerViewCustom(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    // Set from the start of a next-page request until the list has shown the page.
    private var mLoadingMore = false

    /**
     * Called when a next page is requested.
     */
    fun setLoadMore() {
        mLoadingMore = true
    }

    /**
     * Called each time the list was refreshed. It scrolls only after a next page was requested, so a
     * first load or a pull to refresh keeps the list where it is.
     */
    fun scrollOnLoadMore() {
        if (!mLoadingMore) return
        mLoadingMore = false
        val lastRow = getChildAt(childCount - 1) ?: return
        smoothScrollBy(0, lastRow.height)
    }

    /**
     * Back to the first row at once, for a list about to be filled again.
     */
    fun toTop() {
        mLoadingMore = false
        stopScroll()
        scrollToPosition(0)
    }
}
