package com.zenneto.ui.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat

import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.model.Notification
import com.zenneto.data.model.user.account.Account
import com.zenneto.network.NetworkCall
import com.zenneto.util.PreferencesSecure
import com.zenneto.util.user.UserUi
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.realm.Realm

/**
 * Receives the push messages. Each one becomes a stored Notification; one that is not valid (for
 * another account, or of a type switched off in the settings) is dropped. While a screen of the app
 * is shown, THREAD_UPDATE hands it to the logged shell, which refreshes the threads and shows it in
 * the app; otherwise, and for a CRM message (never stored), it becomes a system notification that
 * opens the app at its link.
 */
class S_Push : FirebaseMessagingService() {

	override fun onMessageReceived(remoteMessage: RemoteMessage) {
		val extras = Bundle()
		remoteMessage.data.forEach { (key, value) -> extras.putString(key, value) }

		val notif = Notification(extras, this)
		if (!notif.valid) return

		if (AumApp.activityVisible && !notif.crm)
			sendBroadcast(Intent(packageName + ".THREAD_UPDATE").putExtra("EXTRA_NOTIF_ID", notif.id))
		else
			showNotification(notif)
	}

	/**
	 * A new token is sent to the server at once when a member is logged in; otherwise the login
	 * sends it.
	 */
	override fun onNewToken(token: String) {
		val credential = PreferencesSecure(AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true).getString("Pref_User_Credentials")
		if (credential == null) return

		Realm.getDefaultInstance().use { realm ->
			val account = realm.where(Account::class.java).findFirst()
			NetworkCall.postDevice(account?.let { realm.copyFromRealm(it) }, getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE), token)
		}
	}

	private fun showNotification(notif: Notification) {
		val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		// From API 26 a notification is posted on a channel; creating an existing one does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, getString(R.string.label_account_notifs), NotificationManager.IMPORTANCE_HIGH))

		val builder = NotificationCompat.Builder(this, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(notif.labelNotif)
				.setAutoCancel(true)
				.setContentIntent(notif.getPendingIntent())
		// The sender's picture is downloaded here, off the main thread.
		if (notif.hasLargeIcon())
			builder.setLargeIcon(UserUi.getBitmapIcon(this, notif.user!!.cover))

		manager.notify(notif.id, builder.build())
	}

	companion object {
		private const val CHANNEL_ID = "notifications"
	}
}
