/*
 * Base fragment that opens both preference handles for subclasses in onCreate and can hide chosen
 * views while the soft keyboard covers much of the window. initScreenEvent builds one
 * global-layout listener and registers it on a layout's view tree. deleteScrenEvent unregisters
 * it, so subclasses should pair the two calls.
 */
package com.zenneto.ui.fragment.base

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver

import androidx.fragment.app.Fragment

import com.zenneto.AumApp
import com.zenneto.util.PreferencesSecure

open class F_Base : Fragment() {
    /**
     * Both handles are set in onCreate, so reading them before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sharedPrefSecure: PreferencesSecure
    lateinit var sharedPref: SharedPreferences

    /**
     * Created on the first initScreenEvent call and reused after that, so it keeps the rootView
     * and views passed in that first call.
     */
    private var screenEventListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sharedPrefSecure = PreferencesSecure(AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true)
        sharedPref = AumApp.context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE)
    }

    protected fun initScreenEvent(rootView: View, layout: View, vararg views: View) {
        if (screenEventListener == null) {
            screenEventListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val rect = Rect()
                    rootView.getWindowVisibleDisplayFrame(rect)
                    val screenHeight: Int = rootView.rootView.height
                    // Full window height minus the visible frame height. With a root 1920 high and
                    // a frame from top 0 to bottom 1100, this gives 820, which is above 500, so
                    // the views are hidden.
                    val keyboardHeight = screenHeight - (rect.bottom - rect.top)
                    // Hide the views while the soft keyboard takes up the screen
                    if (keyboardHeight > 500) {
                        for (v in views)
                            // Views set to INVISIBLE are left as they are in both branches.
                            if (v.visibility != View.INVISIBLE)
                                v.visibility = View.GONE
                    } else {
                        for (v in views)
                            if (v.visibility != View.INVISIBLE)
                                v.visibility = View.VISIBLE
                    }

                }
            }
        }
        layout.viewTreeObserver.addOnGlobalLayoutListener(screenEventListener)
    }

    protected fun deleteScrenEvent(layout: View) {
        if (screenEventListener != null) {
            layout.viewTreeObserver
                    .removeOnGlobalLayoutListener(screenEventListener)
        }
    }
}
