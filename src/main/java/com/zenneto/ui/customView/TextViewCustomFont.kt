package com.zenneto.ui.customView

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text view that can take a font file from the assets, e.g. "TimesNewRoman_Bold.ttf".
 */
class TextViewCustomFont(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    /**
     * Returns false, keeping the current font, when the asset cannot be read.
     */
    fun setCustomFont(context: Context, asset: String): Boolean {
        val typeface = fonts[asset] ?: try {
            Typeface.createFromAsset(context.assets, asset).also { fonts[asset] = it }
        } catch (e: RuntimeException) {
            Log.e("TextViewCustomFont", "Could not get typeface $asset: $e")
            return false
        }
        setTypeface(typeface)
        return true
    }

    companion object {
        // A font file is read once, then shared by every view using it.
        private val fonts = HashMap<String, Typeface>()
    }
}
