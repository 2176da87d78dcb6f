package com.zenneto.ui.fragment.logged.acount

import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zenneto.R
import androidx.fragment.app.Fragment
import com.zenneto.AppTest
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.util.PreferencesSecure
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Base of the logged-in screen tests: signs in as the login screen leaves things (credentials,
 * application and config, account stored), then opens the logged shell as the launcher does.
 */
abstract class LoggedScreenTest : AppTest() {

    lateinit var logged: Ac_Logged

    val secure get() = PreferencesSecure(com.zenneto.AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true)

    fun openLogged(email: String): Ac_Logged {
        prefs.edit().putBoolean("Pref_User_Login_By_Mail", true).commit()
        store(email)
        logged = start(Ac_Logged::class.java).get()
        idle()
        return logged
    }

    fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    @Suppress("UNCHECKED_CAST")
    fun <T : Fragment> frag(tag: String): T = logged.supportFragmentManager.findFragmentByTag(tag) as T

    /** The fragment on top of the shell: the only visible one in the content. */
    fun top(): Fragment? = logged.supportFragmentManager.fragments.lastOrNull { it.isVisible }

    fun menu(id: Int) { shadowOf(logged).clickMenuItem(id); idle() }

    fun back() { logged.onBackPressed(); idle() }

    fun type(edit: EditText, text: String) { edit.setText(text); idle() }

    fun View.click() { clickable(); performClick(); idle() }

    fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)

    /** The row of a list showing [label], the list laid out tall enough to hold every row. */
    fun RecyclerView.item(label: String): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 20000)
        return (0 until childCount).map { getChildAt(it) }.first { it.findViewById<TextView>(R.id.label)?.text?.toString() == label }
    }

    fun Dialog.ok() { (this as? android.app.AlertDialog)?.getButton(android.app.AlertDialog.BUTTON_POSITIVE)?.performClick()
        ?: (this as androidx.appcompat.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); idle() }
}
