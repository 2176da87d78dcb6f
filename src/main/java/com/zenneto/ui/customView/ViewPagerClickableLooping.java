package com.zenneto.ui.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import com.zenneto.ui.adapter.helper.LoopingPager;

/**
 * The pager of a LoopingPager. A looping adapter puts a copy of the last page before the first and
 * a copy of the first after the last (see LoopingPager): when a swipe ends on a copy, the pager
 * jumps without animation to the page it copies, so the pictures go round. currentItem is the
 * pager's position, copies included (the first picture is 1); clicks and the page indicator get
 * the position in the list (the first picture is 0).
 */
public class ViewPagerClickableLooping extends ViewPagerClickable {

    public interface IndicatorPageChangeListener {
        void onIndicatorProgress(int selectingPosition, float progress);

        void onIndicatorPageChange(int newIndicatorPosition);
    }

    private IndicatorPageChangeListener mIndicatorListener;
    private int mScrollState = SCROLL_STATE_IDLE;
    // The page a swipe started from.
    private int mSwipeFrom;
    private int mIndicatorPosition = -1;

    public ViewPagerClickableLooping(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mIndicatorListener == null || getAdapter() == null) return;
                if (positionOffset == 0f) {
                    mIndicatorListener.onIndicatorProgress(getRealPosition(position), 1f);
                } else if (position >= mSwipeFrom) {
                    // Swiping forward: the next page comes in as the offset grows.
                    mIndicatorListener.onIndicatorProgress(getRealPosition(position + 1), positionOffset);
                } else {
                    // Swiping back: the previous page comes in as the offset shrinks.
                    mIndicatorListener.onIndicatorProgress(getRealPosition(position), 1f - positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {
                int realPosition = getRealPosition(position);
                // A jump from a copy to its page selects the same picture again: told once.
                if (mIndicatorListener != null && realPosition != mIndicatorPosition)
                    mIndicatorListener.onIndicatorPageChange(realPosition);
                mIndicatorPosition = realPosition;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mScrollState == SCROLL_STATE_IDLE && state != SCROLL_STATE_IDLE) mSwipeFrom = getCurrentItem();
                mScrollState = state;
                if (state == SCROLL_STATE_IDLE) leaveCopy();
            }
        });
    }

    private LoopingPager<?> getLoopingAdapter() {
        return getAdapter() instanceof LoopingPager ? (LoopingPager<?>) getAdapter() : null;
    }

    private int getRealPosition(int position) {
        LoopingPager<?> adapter = getLoopingAdapter();
        return adapter != null ? adapter.getRealPosition(position) : position;
    }

    private void leaveCopy() {
        LoopingPager<?> adapter = getLoopingAdapter();
        if (adapter == null || !adapter.isLooping()) return;
        if (getCurrentItem() == 0) setCurrentItem(adapter.getRealCount(), false);
        else if (getCurrentItem() == adapter.getRealCount() + 1) setCurrentItem(1, false);
    }

    /**
     * A looping adapter opens on its first picture, not on the copy before it.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        mIndicatorPosition = -1;
        reset();
    }

    /**
     * Back to the first picture, for an adapter whose list was changed (notified here too, since
     * the pager cannot move on a changed list before).
     */
    public void reset() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
        LoopingPager<?> looping = getLoopingAdapter();
        setCurrentItem(looping != null && looping.isLooping() ? 1 : 0, false);
    }

    /**
     * The number of pictures, copies left out.
     */
    public int getIndicatorCount() {
        LoopingPager<?> adapter = getLoopingAdapter();
        if (adapter != null) return adapter.getRealCount();
        return getAdapter() != null ? getAdapter().getCount() : 0;
    }

    public void setIndicatorPageChangeListener(IndicatorPageChangeListener listener) {
        mIndicatorListener = listener;
    }

    @Override
    protected int getClickedPosition() {
        return getRealPosition(getCurrentItem());
    }
}
