package com.zenneto.ui.customView

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * A layout as tall as it is wide: the height follows the width it is given.
 */
class SquareWidthLayout(context: Context, attrs: AttributeSet?) : RelativeLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }
}
