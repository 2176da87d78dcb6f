package com.zenneto.ui.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A layout as wide as it is tall: the width follows the height it is given.
 */
class SquareHeightLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(heightMeasureSpec, heightMeasureSpec)
    }
}
