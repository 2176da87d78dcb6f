package com.zenneto.util.ui

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenneto.AumApp
import java.util.concurrent.atomic.AtomicLong

object UIUtils {

    private val lastUniqueId = AtomicLong()

    /**
     * Shows the message to the user. Nothing listens for a broadcast, so it is shown here, on the
     * main thread whatever thread calls.
     */
    fun broadcastMessage(messageId: Int) {
        broadcastMessage(AumApp.getString(messageId))
    }

    /**
     * A null or empty message shows nothing.
     */
    fun broadcastMessage(message: String?) {
        if (message.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post { Toast.makeText(AumApp.context, message, Toast.LENGTH_LONG).show() }
    }

    fun isTablet(): Boolean = AumApp.context.resources.configuration.smallestScreenWidthDp >= 600

    fun isTabletLandscape(): Boolean =
            isTablet() && AumApp.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * Hides the soft keyboard and takes the focus away from the given views.
     */
    fun closeKeyboard(activity: Activity?, vararg views: View) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager ?: return
        for (view in views) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
            view.clearFocus()
        }
        activity.currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }

    fun getPixelFromDP(dp: Int): Int =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), AumApp.context.resources.displayMetrics).toInt()

    /**
     * Upper-cases the first letter and leaves the rest as it is, e.g. "hello Alice" gives "Hello Alice".
     */
    fun toCapSentence(text: String?): String {
        if (text.isNullOrEmpty()) return ""
        return text.substring(0, 1).uppercase() + text.substring(1)
    }

    /**
     * Ids for objects made on the device before the server gives them one: the current time in
     * milliseconds, made strictly increasing so two calls never give the same id.
     */
    fun generateUniqueId(): Long = lastUniqueId.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }

    /**
     * Fades the view in (VISIBLE) or out (any other visibility) over the duration.
     */
    fun startAlphaAnimation(view: View, duration: Long, visibility: Int) {
        val animation = if (visibility == View.VISIBLE) AlphaAnimation(0f, 1f) else AlphaAnimation(1f, 0f)
        animation.duration = duration
        animation.fillAfter = true
        view.startAnimation(animation)
    }

    /**
     * Fills the sheet with one or two actions and shows it. A secondText of 0 shows the first
     * action only.
     */
    fun initBottomSheetDialog(activity: Activity, dialog: BottomSheetDialog, firstText: Int, secondText: Int,
                              firstListener: View.OnClickListener, secondListener: View.OnClickListener?) {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(sheetAction(activity, firstText, firstListener))
        if (secondText != 0) layout.addView(sheetAction(activity, secondText, secondListener))
        dialog.setContentView(layout)
        dialog.show()
    }

    private fun sheetAction(activity: Activity, text: Int, listener: View.OnClickListener?): TextView {
        val action = TextView(activity)
        val padding = getPixelFromDP(16)
        action.setPadding(padding, padding, padding, padding)
        action.gravity = Gravity.CENTER_VERTICAL
        action.setText(text)
        action.setOnClickListener(listener)
        return action
    }
}
