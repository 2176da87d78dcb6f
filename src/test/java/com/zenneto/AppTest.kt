package com.zenneto

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.aigestudio.wheelpicker.WheelPicker
import com.zenneto.data.model.config.Config
import com.zenneto.network.HttpsClient
import com.zenneto.network.callback.AumCallback
import com.zenneto.network.service.S_Application
import com.zenneto.network.service.S_User
import com.zenneto.util.PreferencesSecure
import com.zenneto.util.PreferencesUtils
import com.zenneto.util.realm.ConfigModule
import io.realm.Realm
import okhttp3.OkHttpClient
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
        // The calls still running end here, so that none hands its answer to the next test's start.
        okHttp().dispatcher().run { cancelAll(); for (i in 0 until 1000) if (runningCallsCount() + queuedCallsCount() > 0) Thread.sleep(10) else break }
        backend.stop()
    }

    private fun okHttp() = HttpsClient::class.java.getDeclaredField("mHttpsClient").apply { isAccessible = true }.get(HttpsClient.getInstance()) as OkHttpClient

    /** Closes the activities opened as the system closes them, so that none of their screens stays on the event bus, which outlives the test. */
    fun closeActivities() {
        opened.forEach { c -> listOf({ c.pause() }, { c.stop() }, { c.destroy() }).forEach { runCatching(it) } }
        opened.clear()
    }

    /** Opens an activity as the system does; it is closed after the test. */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { opened += it }

    /** The system recreates [activity], as after a rotation or the process's death in the background; the new instance. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> recreate(activity: T): T = (opened.single { it.get() === activity } as ActivityController<T>).recreate().get()

    /** Stores the credentials the way the login screens do. */
    fun logIn(email: String, password: String = "Password1") {
        PreferencesUtils.saveAccountCredentialsPrefs(PreferencesSecure(AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true), email, password)
    }

    /** The application and its config stored, as the start-up service stores them. */
    fun storeApplication() {
        AumCallback.ApplicationCallback.onResponse(HttpsClient.getInstance().createApiService(S_Application::class.java).getApplication().execute())
        waitUntil { Realm.getInstance(ConfigModule.getConfiguration()).use { it.where(Config::class.java).findFirst() != null } }
    }

    /** Signed in as [email] as the login screens leave things: credentials, application, config and account stored. */
    fun store(email: String) {
        logIn(email)
        storeApplication()
        AumCallback.AccountCallback.onResponse(HttpsClient.getInstance().createApiService(S_User::class.java).getAccount().execute())
    }

    /**
     * Runs the main looper until the app has no call running or waiting and no answer left to
     * handle (an answer is posted to the looper before its call counts as done).
     */
    fun waitForAnswers() {
        val client = okHttp()
        waitUntil { client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle }
    }

    /**
     * Runs the main looper until the condition holds: network answers arrive on it. The condition
     * reads the backend's state while no request changes it.
     */
    fun waitUntil(timeoutMs: Long = 30000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!synchronized(backend.state) { condition() }) {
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

    /** Turns a wheel to [item] and lets it settle there, which tells its listener as a drag would. */
    fun WheelPicker.turn(item: Any) {
        selectedItemPosition = data.indexOfFirst { it.toString() == item.toString() }.also { check(it >= 0) { "$item not in $data" } }
        (WheelPicker::class.java.getDeclaredField("listener").apply { isAccessible = true }.get(this) as WheelPicker.OnWheelChangeListener?)
            ?.onWheelSelected(selectedItemPosition)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays the list out a few rows high, then scrolls it by [dy] a hundred times: rows leaving the screen are bound again to others. */
    fun RecyclerView.scroll(dy: Int) {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 400)
        repeat(100) { scrollBy(0, dy) }
        shadowOf(Looper.getMainLooper()).idle()
    }

    companion object {
        /** The texts shown under a view, in order. */
        fun texts(view: View): List<String> = when {
            !view.isShown && view.parent != null -> emptyList()
            view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }
}
