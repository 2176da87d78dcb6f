// Stand-in for the WheelPicker library (com.aigestudio.wheelpicker), which no registry here serves.
// A vertical wheel of the data's items: it draws them around the centre row, scrolls with a drag or a
// fling, settles on a row and reports it; a tap on a row turns the wheel to it. android:textSize and
// android:textColor style the items.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    public static final int SCROLL_STATE_IDLE = 0, SCROLL_STATE_DRAGGING = 1, SCROLL_STATE_SCROLLING = 2;
    private static final int VISIBLE_ITEMS = 5;

    private List<Object> data = new ArrayList<>();
    private int selectedItemPosition, currentItemPosition;
    private OnWheelChangeListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;
    private final int textColor;
    private final OverScroller scroller;
    private final int touchSlop, minFling, maxFling;
    private VelocityTracker velocity;
    /** Scroll of the wheel in pixels: row i is centred at i * itemHeight. */
    private float wheelY;
    private float downY, lastY;
    private boolean dragging;
    private int state = SCROLL_STATE_IDLE;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        float textSize = a.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        textColor = a.getColor(1, 0xFF333333);
        a.recycle();
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (textSize * 2);
        scroller = new OverScroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
    }

    public List<Object> getData() {
        return data;
    }

    /** New items keep the selected row when it still exists, or the last row otherwise. */
    @SuppressWarnings("unchecked")
    public void setData(List<?> data) {
        this.data = data != null ? (List<Object>) data : new ArrayList<>();
        jumpTo(Math.min(selectedItemPosition, Math.max(this.data.size() - 1, 0)));
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return selectedItemPosition;
    }

    /** Turns the wheel to the row without telling the listener. */
    public void setSelectedItemPosition(int position) {
        jumpTo(Math.max(0, Math.min(position, data.size() - 1)));
    }

    /** The row at the centre of the wheel once it has settled. */
    public int getCurrentItemPosition() {
        return currentItemPosition;
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private void jumpTo(int position) {
        scroller.forceFinished(true);
        selectedItemPosition = currentItemPosition = position;
        wheelY = position * itemHeight;
        setState(SCROLL_STATE_IDLE);
        invalidate();
    }

    private int maxWheelY() {
        return Math.max(data.size() - 1, 0) * itemHeight;
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (listener != null) listener.onWheelScrollStateChanged(newState);
    }

    private void scrollWheelTo(float y) {
        wheelY = Math.max(0, Math.min(y, maxWheelY()));
        if (listener != null) listener.onWheelScrolled((int) wheelY);
        invalidate();
    }

    /** Turns the wheel smoothly so that the row ends at the centre. */
    private void settleOn(int position) {
        scroller.forceFinished(true);
        scroller.startScroll(0, (int) wheelY, 0, position * itemHeight - (int) wheelY);
        setState(SCROLL_STATE_SCROLLING);
        postInvalidateOnAnimation();
    }

    private void settled() {
        if (data.isEmpty()) {
            setState(SCROLL_STATE_IDLE);
            return;
        }
        int position = Math.max(0, Math.min(Math.round(wheelY / itemHeight), data.size() - 1));
        if (position * itemHeight != (int) wheelY) {
            settleOn(position);
            return;
        }
        selectedItemPosition = currentItemPosition = position;
        setState(SCROLL_STATE_IDLE);
        if (listener != null) listener.onWheelSelected(position);
    }

    @Override
    public void computeScroll() {
        if (state != SCROLL_STATE_SCROLLING) return;
        if (scroller.computeScrollOffset()) {
            scrollWheelTo(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            settled();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object item : data) widest = Math.max(widest, paint.measureText(String.valueOf(item)));
        int width = (int) widest + getPaddingLeft() + getPaddingRight() + itemHeight;
        int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        int middle = Math.round(wheelY / itemHeight);
        float baseline = -(paint.ascent() + paint.descent()) / 2f;

        paint.setColor(textColor);
        paint.setAlpha(60);
        canvas.drawLine(getPaddingLeft(), centerY - itemHeight / 2f, getWidth() - getPaddingRight(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(getPaddingLeft(), centerY + itemHeight / 2f, getWidth() - getPaddingRight(), centerY + itemHeight / 2f, paint);

        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = Math.max(0, middle - half); i <= Math.min(data.size() - 1, middle + half); i++) {
            float y = centerY + i * itemHeight - wheelY;
            float distance = Math.min(Math.abs(y - centerY) / (itemHeight * half), 1f);
            paint.setTypeface(i == middle ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            paint.setAlpha((int) (255 * (1f - 0.75f * distance)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return false;
        if (velocity == null) velocity = VelocityTracker.obtain();
        velocity.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                    setState(SCROLL_STATE_DRAGGING);
                }
                if (dragging) scrollWheelTo(wheelY - (event.getY() - lastY));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocity.computeCurrentVelocity(1000, maxFling);
                    float vy = velocity.getYVelocity();
                    if (Math.abs(vy) > minFling) {
                        scroller.fling(0, (int) wheelY, 0, (int) -vy, 0, 0, 0, maxWheelY());
                        setState(SCROLL_STATE_SCROLLING);
                        postInvalidateOnAnimation();
                    } else {
                        settled();
                    }
                } else {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    int tapped = Math.round((wheelY + event.getY() - centerY) / itemHeight);
                    settleOn(Math.max(0, Math.min(tapped, data.size() - 1)));
                    performClick();
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocity.recycle();
                velocity = null;
                if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) settled();
                return true;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
