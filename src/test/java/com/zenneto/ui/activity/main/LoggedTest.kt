package com.zenneto.ui.activity.main

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import backend.Member
import com.zenneto.AppTest
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.util.realm.AumModule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Base of the logged shell's tests: the application, its config and the account are stored as the
 * launch screens store them, then Ac_Logged opens as Ac_Dispatch opens it.
 */
abstract class LoggedTest : AppTest() {

    fun open(email: String? = null, intent: Intent = Intent(AumApp.context, Ac_Logged::class.java)): Ac_Logged {
        if (email != null) store(email)
        val shell = start(Ac_Logged::class.java, intent).get()
        idle()
        return shell
    }

    /** Ac_Dispatch started with [extras], as a notification or a shortcut starts it; the shell it opens. */
    fun dispatch(extras: Bundle): Ac_Logged {
        prefs.edit().putBoolean("Pref_Video_Launch", true).putInt("Pref_Since_Clean_Database", 0).commit()
        val dispatch = start(Ac_Dispatch::class.java, Intent(AumApp.context, Ac_Dispatch::class.java).putExtras(extras)).get()
        waitUntil { shadowOf(dispatch).peekNextStartedActivity() != null }
        return open(intent = shadowOf(dispatch).nextStartedActivity)
    }

    fun bundle(vararg extras: Pair<String, Any>) = Bundle().apply {
        extras.forEach { (k, v) -> if (v is Long) putLong(k, v) else if (v is Boolean) putBoolean(k, v) else putString(k, v.toString()) }
    }

    fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** The visible screen of this base tag (its tag without the user id), once it is there. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> Ac_Logged.screen(tag: String): T {
        runCatching { waitUntil { shown(tag) != null } }
            .onFailure { throw AssertionError("$tag not shown: " + supportFragmentManager.fragments.map { it.tag + if (it.isVisible) "+" else "-" }) }
        return shown(tag) as T
    }

    fun Ac_Logged.shown(tag: String): Fragment? =
        supportFragmentManager.fragments.firstOrNull { it.isVisible && it.tag?.replace(Regex("[0-9]"), "") == tag }

    /** [tap] opens the screen of [tag]; back returns to the screen of [from]. */
    fun Ac_Logged.opens(tag: String, from: String, tap: () -> Unit): Fragment {
        tap()
        val opened = screen<Fragment>(tag)
        onBackPressed()
        idle()
        screen<Fragment>(from)
        return opened
    }

    fun Ac_Logged.tab(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    fun Ac_Logged.selectedTab(): Int = findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottom_navigation).selectedItemId

    fun Fragment.texts() = texts(requireView())

    /** Taps the shown text [text] inside [view], as a finger on it: the nearest view that listens takes it. */
    fun click(view: View, text: String) {
        val found = find(view, text) ?: throw AssertionError("\"$text\" not shown in ${texts(view)}")
        generateSequence(found) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    private fun find(view: View, text: String): View? = when {
        !view.isShown -> null
        view is TextView -> view.takeIf { it.text?.toString()?.trim() == text }
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    /** Scrolls [list] to its last row, which asks for the next page. */
    fun toEnd(list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        idle()
    }

    fun lastDialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** [n] more members of [sex] in Paris on the backend, for lists longer than a page. */
    fun addMembers(n: Int, sex: Int = 1, first: Long = 500) = (first until first + n).map { id ->
        Member(id, "m$id@example.test", "Password1", sex, "Member$id", "1996-01-01").also {
            backend.state.setCity(it, backend.state.cities[0], true)
            backend.state.members[id] = it
        }
    }

    /** Closes the shells and wipes what was stored, as a log out does, then opens [email]'s shell. */
    fun reopen(email: String): Ac_Logged {
        closeActivities()
        AumModule.cleanAccount()
        AumModule.cleanAllExceptAccount()
        return open(email)
    }
}
