package com.zenneto

import android.app.Application
import android.content.Context
import androidx.core.content.ContextCompat
import com.zenneto.util.realm.AumModule
import io.realm.Realm

/**
 * The Application: it keeps the process-wide context for the static helpers below and sets up
 * Realm before any activity opens the default realm.
 */
class AumApp : Application() {

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        Realm.init(this)
        Realm.setDefaultConfiguration(AumModule.getConfiguration())
    }

    companion object {

        lateinit var context: Context

        /**
         * True between an activity's onResume and onPause.
         */
        var activityVisible = false
            private set

        fun activityResumed() {
            activityVisible = true
        }

        fun activityPaused() {
            activityVisible = false
        }

        fun getString(id: Int, vararg args: Any?): String =
                if (args.isEmpty()) context.getString(id) else context.getString(id, *args)

        fun getQuantityString(id: Int, quantity: Int, vararg args: Any?): String =
                context.resources.getQuantityString(id, quantity, *args)

        fun getColor(id: Int): Int = ContextCompat.getColor(context, id)
    }
}
