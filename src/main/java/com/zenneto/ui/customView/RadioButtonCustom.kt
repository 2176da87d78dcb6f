package com.zenneto.ui.customView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRadioButton

/**
 * The app's radio button, styled by the theme's tint.
 */
class RadioButtonCustom(context: Context, attrs: AttributeSet?) : AppCompatRadioButton(context, attrs)
