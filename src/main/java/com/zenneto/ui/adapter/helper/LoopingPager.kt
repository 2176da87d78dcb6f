package com.zenneto.ui.adapter.helper

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Pager adapter of a list that can go round (isInfinite, with more than one item): the pager then
 * holds a copy of the last item before the first and a copy of the first after the last, so the
 * pager's positions are the list's plus one. With 3 items the pager's positions 0..4 show items
 * 2, 0, 1, 2, 0. ViewPagerClickableLooping jumps from a copy to the item it copies. Subclasses
 * inflate and bind a page for a position in the list.
 */
abstract class LoopingPager<T>(protected val context: Context, private var itemList: List<T>?, private val isInfinite: Boolean) : PagerAdapter() {

    abstract fun inflateView(pos: Int, container: ViewGroup, type: Int): View

    abstract fun bindView(convertView: View, pos: Int, type: Int)

    /** One page layout unless a subclass tells them apart. */
    protected open fun getItemViewType(pos: Int): Int = 0

    /**
     * The caller notifies the change (ViewPagerClickableLooping.reset does).
     */
    fun updateDataset(itemList: List<T>) {
        this.itemList = itemList
    }

    val realCount: Int
        get() = itemList?.size ?: 0

    val isLooping: Boolean
        get() = isInfinite && realCount > 1

    /**
     * The position in the list of the page at the pager's position.
     */
    fun getRealPosition(position: Int): Int {
        if (!isLooping) return position
        return when (position) {
            0 -> realCount - 1
            realCount + 1 -> 0
            else -> position - 1
        }
    }

    override fun getCount(): Int = if (isLooping) realCount + 2 else realCount

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pos = getRealPosition(position)
        val type = getItemViewType(pos)
        val view = inflateView(pos, container, type)
        bindView(view, pos, type)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    // Every page is built again on a change of the list, which may change what each position shows.
    override fun getItemPosition(obj: Any): Int = POSITION_NONE
}
