package com.zenneto.ui.activity.main

import android.app.NotificationManager
import android.content.Intent
import com.google.gson.Gson
import com.zenneto.AumApp
import com.zenneto.ui.services.S_Push
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Push messages: stored as notifications, shown in the app while it is visible, as system
 * notifications otherwise.
 */
@RunWith(RobolectricTestRunner::class)
class PushTest : LoggedTest() {

    private val service by lazy { Robolectric.buildService(S_Push::class.java).create().get() }
    private var starts = 0
    private val system get() = AumApp.context.getSystemService(NotificationManager::class.java)
    private val manager get() = shadowOf(system)

    /** A message from Alice to Bruno, as the push service hands it to the app. */
    private fun push(vararg data: Pair<String, String>) {
        val who = Gson().toJson(backend.render.basic(backend.state.members[101]!!, null))
        val extras = bundle("type_notif" to "mail", "label_notif" to "Alice wrote to you", "who" to who, "user_id" to "111", *data)
        service.onStartCommand(Intent("com.google.firebase.MESSAGING_EVENT").putExtras(extras), 0, ++starts)
    }

    @Test
    fun whileTheAppIsShownTheMessageShowsInItAndOpensTheThread() {
        val shell = open("bruno@example.test")
        push()
        waitUntil { "Alice wrote to you" in texts(shell.window.decorView) }
        click(shell.window.decorView, "Alice wrote to you")
        waitUntil { shell.shown("Logged_Thread")?.tag == "Logged_Thread101" }
        assertTrue(manager.allNotifications.isEmpty())

        // A CRM message is not stored for the app to show: it becomes a system notification.
        push("crm" to "true", "type_notif" to "shop", "label_notif" to "Spring offer")
        waitUntil { manager.allNotifications.any { it.extras.getString(android.app.Notification.EXTRA_TEXT) == "Spring offer" } }

        // A new token goes to the server.
        service.onStartCommand(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "token-2"), 0, ++starts)
        waitUntil { "token-2" in backend.state.members[111]!!.devices }
    }

    @Test
    fun inTheBackgroundItBecomesASystemNotification() {
        open("bruno@example.test")
        opened.last().pause()
        // Not for this account, then of a type switched off: dropped.
        push("user_id" to "112")
        prefs.edit().putInt("Pref_Notif_Charm", 0).commit()
        push("type_notif" to "flash")
        push("label_notif" to "Alice wrote again")
        // Messages are handled in turn: the dropped ones are done by now.
        waitUntil { manager.allNotifications.isNotEmpty() }
        val notification = manager.allNotifications.single()
        assertEquals("Alice wrote again", notification.extras.getString(android.app.Notification.EXTRA_TEXT))
        assertNotNull(system.getNotificationChannel("notifications"))
        assertNotNull(notification.getLargeIcon())

        // A CRM shop message comes next: the message's notification keeps its own link.
        push("crm" to "true", "type_notif" to "shop", "label_notif" to "Spring offer")
        waitUntil { manager.allNotifications.size == 2 }
        val shop = manager.allNotifications.first { it !== notification }
        assertEquals("LINK_SHOP", shadowOf(shop.contentIntent).savedIntents.last().getStringExtra("EXTRA_LINK"))

        // Its tap starts the app at the thread.
        val intent = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(Ac_Dispatch::class.java.name, intent.component!!.className)
        val shell = dispatch(intent.extras!!)
        waitUntil { shell.shown("Logged_Thread")?.tag == "Logged_Thread101" }
    }
}
