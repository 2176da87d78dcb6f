package com.zenneto.ui.customView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/**
 * The app's checkbox, styled by the theme's checkbox tint.
 */
class CheckboxCustom(context: Context, attrs: AttributeSet?) : AppCompatCheckBox(context, attrs)
