package com.zenneto.ui.fragment.launch

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.zenneto.AppTest
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.data.model.config.Config
import com.zenneto.ui.activity.main.Ac_Dispatch
import com.zenneto.ui.activity.main.Ac_Launch
import com.zenneto.ui.services.S_Back
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Drives the logged-out shell as a person does: the app opened from its launcher, taps, typing,
 * wheels turned, dialogs answered; network answers come from the backend stand-in.
 */
abstract class LaunchFlowTest : AppTest() {

    lateinit var launch: Ac_Launch
    private val services = mutableListOf<S_Back>()

    /** The start-up services end with the app's task; its activities close. */
    @After
    fun closeApp() {
        services.forEach { it.onTaskRemoved(Intent()) }
        services.clear()
        closeActivities()
    }

    /**
     * Opens the app from its launcher without credentials: Ac_Dispatch routes to Ac_Launch. The
     * service it starts then fetches the application and its config, as on a device.
     */
    fun openLaunch(fetchApplication: Boolean = true): Ac_Launch {
        closeApp()
        prefs.edit().putBoolean("Pref_Video_Launch", true).commit()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AumApp.context.packageName)
        val info = AumApp.context.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val dispatch = start(Ac_Dispatch::class.java, intent.setClassName(info.packageName, info.name)).get()
        waitUntil { shadowOf(dispatch).peekNextStartedActivity() != null }
        val next = shadowOf(dispatch).nextStartedActivity
        assertEquals(Ac_Launch::class.java.name, next.component!!.className)
        launch = start(Ac_Launch::class.java, next).get()
        val started = shadowOf(AumApp.context as Application).nextStartedService
        if (fetchApplication) {
            services += Robolectric.buildService(S_Back::class.java, started).create().get().also { it.onStartCommand(started, 0, 1) }
            waitUntil { launch.realmConfig.where(Config::class.java).findFirst() != null }
        }
        assertEquals("Launch", topTag())
        return launch
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The screen on top: the last fragment shown. */
    fun top(): Fragment = launch.supportFragmentManager.fragments.last { it.isVisible }

    fun topTag(): String? = top().tag

    fun view(id: Int): View = top().requireView().findViewById(id)

    fun text(id: Int): String = (view(id) as TextView).text.toString()

    fun shown(id: Int): Boolean = view(id).isShown

    /** A tap, which only an enabled view on screen takes. */
    fun click(id: Int) = tap(view(id))

    fun tap(v: View) {
        assertTrue("${v.resources.getResourceEntryName(v.id)} can be tapped", v.isShown && v.isEnabled)
        v.performClick()
        idle()
    }

    fun type(id: Int, text: String) {
        (view(id) as EditText).setText(text)
        idle()
    }

    fun back() {
        launch.onBackPressed()
        idle()
    }

    fun waitTop(tag: String) = waitFor { topTag() == tag }

    /** waitUntil, telling what the screen shows when the condition is not met. */
    fun waitFor(condition: () -> Boolean) = try {
        waitUntil(condition = condition)
    } catch (e: IllegalStateException) {
        throw AssertionError("${e.message}: ${topTag()} shows ${texts(top().requireView())}, last toast ${lastToast()}")
    }

    /** The last dialog shown, still open. */
    fun dialog(): AlertDialog = (ShadowDialog.getLatestDialog() as AlertDialog).also { assertTrue(it.isShowing) }

    fun pickItem(position: Int) {
        val list = dialog().listView
        list.performItemClick(null, position, list.adapter.getItemId(position))
        idle()
    }

    fun pressDialogButton(which: Int) {
        dialog().getButton(which).performClick()
        idle()
    }

    /** The WebView reports the page loaded, as its engine does once the page has arrived. */
    fun pageLoads(id: Int): String {
        val web = view(id) as WebView
        val url = shadowOf(web).lastLoadedUrl
        shadowOf(web).webViewClient.onPageFinished(web, url)
        idle()
        return url
    }

    /** The class name of the activity the launch shell opened last. */
    fun startedActivity(): String? {
        waitUntil { shadowOf(launch).peekNextStartedActivity() != null }
        return shadowOf(launch).nextStartedActivity.component?.className
    }

    fun editTexts(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { editTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    fun disclaimer(): String = text(R.id.disclaimer).also { assertTrue(shown(R.id.disclaimer)) }
}
