/*
 * Shows a four-row dialog for choosing which mail threads to list, and reports the choice to the
 * fragment that opened it. newInstance stores that fragment as the target. onCreateView inflates
 * the layout, links each row to one OnActionListener method, and ticks the checkbox that matches
 * the filter saved in shared preferences. The dialog only reads that saved filter.
 */
package com.zenneto.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment

import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.ui.customView.CheckboxCustom
import com.zenneto.ui.fragment.base.F_Base

class D_ThreadsFilter : DialogFragment() {
    /**
     * Set in onCreateView before initOnClickListeners reads it, so reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var layoutView: View

    private fun initOnClickListeners() {
        // Each row closes the dialog first and then calls its listener method. The listener is
        // looked up from the target fragment at click time and is not cached.
        layoutView.findViewById<LinearLayout>(R.id.threads_all_mails).setOnClickListener {
            dismiss()
            mListener.onGetThreads()
        }

        layoutView.findViewById<LinearLayout>(R.id.threads_unread_mails).setOnClickListener {
            dismiss()
            mListener.onGetUnreadThreads()
        }

        layoutView.findViewById<LinearLayout>(R.id.threads_read_mails).setOnClickListener {
            dismiss()
            mListener.onGetReadThreads()
        }

        layoutView.findViewById<LinearLayout>(R.id.threads_replied_mails).setOnClickListener {
            dismiss()
            mListener.onGetRepliedThreads()
        }
    }

    /**
     * The fragment that opened the dialog, kept as its target by the fragment manager, so a dialog
     * recreated after rotation or process death reaches the recreated fragment.
     */
    private val mListener: OnActionListener get() = targetFragment as OnActionListener

    companion object {
        fun newInstance(fragment: F_Base): D_ThreadsFilter {
            // Casting here means a fragment that does not implement OnActionListener fails with
            // ClassCastException when the dialog is built, not on the first click.
            fragment as OnActionListener
            return D_ThreadsFilter().apply { setTargetFragment(fragment, 0) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        layoutView = inflater.inflate(com.adopteunmec.androides.R.layout.d_threads_filter, container, false)
        initOnClickListeners()
        // Requested here, before the returned view becomes the dialog's content, because a window
        // feature can only be requested before content is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.window?.setBackgroundDrawableResource(com.adopteunmec.androides.R.color.translucent)

        val filter = AumApp.context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE).getString("Pref_Threads_Filter", "all")

        // A missing key reads as "all". "new" ticks the unread row, and any unknown value falls
        // back to the all row.
        when (filter) {
            "all" -> layoutView.findViewById<CheckboxCustom>(R.id.threads_filter_all_check).setChecked(true)
            "new" -> layoutView.findViewById<CheckboxCustom>(R.id.threads_filter_new_check).setChecked(true)
            "read" -> layoutView.findViewById<CheckboxCustom>(R.id.threads_filter_read_check).setChecked(true)
            "replied" -> layoutView.findViewById<CheckboxCustom>(R.id.threads_filter_replied_check).setChecked(true)
            else -> layoutView.findViewById<CheckboxCustom>(R.id.threads_filter_all_check).setChecked(true)
        }

        return layoutView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    interface OnActionListener {
        fun onGetThreads()
        fun onGetUnreadThreads()
        fun onGetReadThreads()
        fun onGetRepliedThreads()
    }
}
