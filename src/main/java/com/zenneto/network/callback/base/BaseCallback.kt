package com.zenneto.network.callback.base

import android.app.Activity
import android.content.Context
import com.zenneto.AumApp
import com.zenneto.data.model.base.ApiReturn
import com.zenneto.network.callback.SaveIncluded
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Wraps the screens' callbacks. Before handing a response on, it stores what every ApiReturn may
 * carry: the included users and hashtags (the list parsers find users only in Realm) and the
 * notification counters. activity is the screen the call was made from, null for calls made
 * without one.
 */
class BaseCallback<T>(private val activity: Activity?, private val callback: Callback<T>) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        (response.body() as? ApiReturn)?.let { body ->
            if (body.included.isNotEmpty()) SaveIncluded.saveInclude(body.included)
            body.meta?.notifications?.let { notifications ->
                // The news count depends on the member's sex (0 boy, 1 girl).
                notifications.setNotif(AumApp.context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE).getInt("Pref_User_Sex", -1))
                Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealmOrUpdate(notifications) } }
            }
        }
        callback.onResponse(call, response)
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        callback.onFailure(call, t)
    }
}
