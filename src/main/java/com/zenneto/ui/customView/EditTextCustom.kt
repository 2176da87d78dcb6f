package com.zenneto.ui.customView

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * The search field of f_search: it can take the focus with the keyboard open, and type its hint
 * out letter by letter to draw the eye when the magic search becomes available.
 */
class EditTextCustom(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    // The whole hint, kept while the animation shows only its beginning.
    private var mFullHint: CharSequence? = null
    private var mAnimator: ValueAnimator? = null

    fun getFocus(activity: Activity) {
        requestFocus()
        setSelection(text?.length ?: 0)
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Types the hint out again from its first letter, about 20 letters a second. Nothing shows
     * while the field holds text, since the hint is hidden then.
     */
    fun animateText() {
        val hintText = mFullHint ?: hint ?: return
        mFullHint = hintText
        mAnimator?.cancel()
        mAnimator = ValueAnimator.ofInt(0, hintText.length).apply {
            duration = hintText.length * 50L
            addUpdateListener { hint = hintText.subSequence(0, it.animatedValue as Int) }
            start()
        }
    }

    override fun onDetachedFromWindow() {
        // A cut hint is completed if the field goes away mid-animation.
        mAnimator?.cancel()
        mFullHint?.let { hint = it }
        super.onDetachedFromWindow()
    }
}
