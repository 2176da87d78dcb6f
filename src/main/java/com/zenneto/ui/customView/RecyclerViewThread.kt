package com.zenneto.ui.customView

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * The list of a conversation's messages. F_Thread gives it a reversed layout, so position 0, the
 * newest message, is at the bottom.
 */
class RecyclerViewThread(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs)
