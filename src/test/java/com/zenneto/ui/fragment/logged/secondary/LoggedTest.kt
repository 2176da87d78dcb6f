package com.zenneto.ui.fragment.logged.secondary

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import backend.BackendServer
import com.zenneto.AppTest
import com.zenneto.ui.activity.main.Ac_Dispatch
import com.zenneto.ui.activity.main.Ac_Logged
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Base of the secondary screens' tests: the logged shell of a seed member, opened as the launcher
 * opens it once the launch screens have stored the application and its config.
 */
abstract class LoggedTest : AppTest() {

    lateinit var controller: ActivityController<Ac_Logged>
    val shell: Ac_Logged get() = controller.get()

    fun openShell(email: String): Ac_Logged {
        prefs.edit().putBoolean("Pref_Video_Launch", true).commit()
        logIn(email)
        storeApplication()
        val dispatch = start(Ac_Dispatch::class.java).get()
        waitUntil { shadowOf(dispatch).peekNextStartedActivity() != null }
        controller = start(Ac_Logged::class.java, shadowOf(dispatch).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idle()
        return shell
    }

    /** The screen shown under this tag, once it is there. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> screen(tag: String): T {
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil { shell.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return shell.supportFragmentManager.findFragmentByTag(tag) as T
    }

    fun Fragment.v(id: Int): View = requireView().findViewById(id)
    fun Fragment.shown(id: Int) = v(id).visibility == View.VISIBLE
    fun Fragment.text(id: Int) = (v(id) as TextView).text.toString()
    fun Fragment.tap(id: Int) = v(id).performClick()

    /** Answers yes on the confirmation dialog on screen. */
    fun confirm() {
        when (val dialog = ShadowDialog.getLatestDialog()) {
            is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
    }

    /** Taps the view showing this text under root. */
    fun tapText(root: View, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(root)!!.performClick()
    }

    fun member(id: Int) = backend.state.members[id.toLong()]!!

    /** The backend goes away, then comes back on the same address with its seed state. */
    fun backendDown() = backend.stop()

    fun backendUp() {
        backend = BackendServer(java.net.URI(backend.baseUrl).port).apply { start() }
    }
}
