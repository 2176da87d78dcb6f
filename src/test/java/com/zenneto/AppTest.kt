package com.zenneto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import backend.BackendServer
import com.zenneto.network.HttpsClient
import com.zenneto.util.PreferencesSecure
import com.zenneto.util.PreferencesUtils
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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

    /** The activities opened by [start], the newest last. */
    val opened = ArrayList<ActivityController<*>>()

    @After
    fun stopBackend() {
        closeActivities()
        backend.stop()
    }

    /** Closes the activities opened as the system closes them, so that none of their screens stays on the event bus, which outlives the test. */
    fun closeActivities() {
        opened.forEach { c -> listOf({ c.pause() }, { c.stop() }, { c.destroy() }).forEach { runCatching(it) } }
        opened.clear()
    }

    /** Opens an activity as the system does; it is closed after the test. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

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

    /**
     * ButterKnife takes a click only once the main looper has run since the one before (a static
     * flag, left down when a test ends first); a person's taps are that far apart.
     */
    @After
    fun clickable() = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled")
        .apply { isAccessible = true }.setBoolean(null, true)

    /** Instagram's page sends the browser back to the app's address with [code]; whether the app's web view takes it. */
    fun instagramAnswers(web: WebView, code: String): Boolean {
        val redirect = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(AumApp.getString(R.string.instagram_redirect_uri) + "?code=" + code)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, redirect)
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()
}
