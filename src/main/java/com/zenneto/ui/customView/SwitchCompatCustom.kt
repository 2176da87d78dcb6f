package com.zenneto.ui.customView

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * A switch whose state can also be set from data without firing its listener, so a listener that
 * sends the user's change to the server is not triggered when the server's value is shown.
 */
class SwitchCompatCustom(context: Context, attrs: AttributeSet?) : SwitchCompat(context, attrs) {

    private var mListener: OnCheckedChangeListener? = null

    override fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        mListener = listener
        super.setOnCheckedChangeListener(listener)
    }

    /**
     * With notify false the listener is detached while the state changes, then set back.
     */
    fun setChecked(checked: Boolean, notify: Boolean) {
        if (notify) {
            isChecked = checked
            return
        }
        super.setOnCheckedChangeListener(null)
        isChecked = checked
        super.setOnCheckedChangeListener(mListener)
    }
}
