package com.zenneto

import android.content.Context
import android.os.Looper
import backend.BackendServer
import com.zenneto.network.HttpsClient
import com.zenneto.util.PreferencesSecure
import com.zenneto.util.PreferencesUtils
import org.junit.After
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Base of the tests: a fresh backend stand-in on this machine for each test, and the app pointed
 * at it through its environment setting, as the dev-mode dialog does.
 */
abstract class AppTest {

    lateinit var backend: BackendServer

    val prefs get() = AumApp.context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE)

    @Before
    fun startBackend() {
        backend = BackendServer().apply { start() }
        prefs.edit().putString("Pref_Environment_Way", "DEV_PERSO").putString("Pref_Environment_Value", backend.baseUrl).commit()
        HttpsClient.getInstance().cleanApiRetrofit()
    }

    @After
    fun stopBackend() {
        backend.stop()
    }

    /** Stores the credentials the way the login screens do. */
    fun logIn(email: String, password: String = "Password1") {
        PreferencesUtils.saveAccountCredentialsPrefs(PreferencesSecure(AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true), email, password)
    }

    /** Runs the main looper until the condition holds: network answers arrive on it. */
    fun waitUntil(timeoutMs: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
