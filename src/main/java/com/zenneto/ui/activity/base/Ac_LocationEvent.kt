package com.zenneto.ui.activity.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.google.android.material.snackbar.Snackbar
import com.zenneto.data.model.Notification
import org.greenrobot.eventbus.EventBus

/**
 * Ac_Location that also receives EventBus events while started, and shows the notifications
 * that arrive while it is on screen.
 */
open class Ac_LocationEvent : Ac_Location() {

    private var notificationReceiverRegistered = false

    /**
     * Shows the stored notification named by EXTRA_NOTIF_ID at the bottom of the screen; a tap
     * on it broadcasts CLICK_NOTIFICATION with the same extras.
     */
    private val mHandleDisplayNotification = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val extras = intent.extras ?: return
            val notif = realm.where(Notification::class.java).equalTo("id", extras.getInt("EXTRA_NOTIF_ID")).findFirst() ?: return
            val snackbar = Snackbar.make(findViewById(android.R.id.content), notif.labelNotif, Snackbar.LENGTH_LONG)
            snackbar.view.setOnClickListener {
                sendBroadcast(Intent(packageName + ".CLICK_NOTIFICATION").putExtras(extras))
                snackbar.dismiss()
            }
            snackbar.show()
        }
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        updateNotificationReceiverForLoggedActivity(false)
    }

    /**
     * Registers or unregisters the DISPLAY_NOTIFICATION receiver; calling it twice with the same
     * value does nothing.
     */
    fun updateNotificationReceiverForLoggedActivity(register: Boolean) {
        if (register == notificationReceiverRegistered) return
        if (register) registerReceiver(mHandleDisplayNotification, IntentFilter(packageName + ".DISPLAY_NOTIFICATION"))
        else unregisterReceiver(mHandleDisplayNotification)
        notificationReceiverRegistered = register
    }
}
