package com.zenneto.ui.customView

import android.view.View.MeasureSpec
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SquareLayoutTest {

    @Test
    fun picturesAreSquareOnTheSideTheirListGives() {
        val context = RuntimeEnvironment.getApplication()
        val free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        // A grid cell gets its width from the column.
        val cell = SquareWidthLayout(context, null)
        cell.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), free)
        assertEquals(300, cell.measuredHeight)

        // A cell of a horizontal row gets its height from the row.
        val rowCell = SquareHeightLayout(context, null)
        rowCell.measure(free, MeasureSpec.makeMeasureSpec(120, MeasureSpec.EXACTLY))
        assertEquals(120, rowCell.measuredWidth)
    }
}
