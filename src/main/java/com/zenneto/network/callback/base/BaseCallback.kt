package com.zenneto.network.callback.base

import android.app.Activity
import android.content.Context
import com.zenneto.AumApp
import com.zenneto.data.model.base.ApiReturn
import com.zenneto.network.callback.SaveIncluded
import com.zenneto.ui.activity.main.Ac_Logged
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the screens' callbacks. Before handing a response on, it stores what every ApiReturn may
 * carry: the included users and hashtags (the list parsers find users only in Realm) and the
 * notification counters, shown on the logged shell's badges. In the logged shell, a 402 opens the
 * shop and a 503 the waiting queue. activity is the screen the call was made from, null for calls
 * made without one.
 */
class BaseCallback<T>(private val activity: Activity?, private val callback: Callback<T>) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        (response.body() as? ApiReturn)?.let { body ->
            if (body.included.isNotEmpty()) SaveIncluded.saveInclude(body.included)
            body.meta?.notifications?.let { notifications ->
                // The news count depends on the member's sex (0 boy, 1 girl).
                notifications.setNotif(AumApp.context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE).getInt("Pref_User_Sex", -1))
                Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(notifications) } }
                (activity as? Ac_Logged)?.setNotificationsBadges(notifications)
            }
        }
        if (activity is Ac_Logged) when (response.code()) {
            // The action needs a subscription: the shop opens, told why, once while it is shown (the
            // shop lowers the flag when it is hidden or paused).
            402 -> if (!activity.toShop) {
                activity.toShop = true
                activity.toShop(true)
            }
            // The server cannot take the member yet: the waiting queue shows, once.
            503 -> if (!activity.waitingQueue) {
                activity.waitingQueue = true
                activity.toMinorFrag("Minor_WaitingQueue")
            }
        }
        callback.onResponse(call, response)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        callback.onFailure(call, t)
    }
}
