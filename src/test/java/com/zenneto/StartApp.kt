package com.zenneto

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import com.zenneto.util.PreferencesSecure
import com.zenneto.util.PreferencesUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command's runner (README, ./start), not a test: surefire runs it only when named.
 * It points the app at the backend given by -Dstart.backend, launches it from its launcher
 * activity, follows the activities it opens, lets it settle, then prints the screen (activity,
 * visible fragments, visible texts) and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val context = AumApp.context
        context.getSharedPreferences("AUM_Preferences", Context.MODE_PRIVATE).edit()
                .putString("Pref_Environment_Way", "DEV_PERSO")
                .putString("Pref_Environment_Value", System.getProperty("start.backend")).commit()
        System.getProperty("start.login")?.takeIf { it.isNotEmpty() }?.let {
            PreferencesUtils.saveAccountCredentialsPrefs(PreferencesSecure(context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true), it, System.getProperty("start.password", "Password1"))
        }

        val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var activity = open(launcher)
        val end = System.currentTimeMillis() + (System.getProperty("start.settle", "6000").toLong())
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // The first launch plays the welcome video: it ends as the media player would end it.
            activity.findViewById<VideoView>(R.id.dispatch_videoview)?.takeIf { it.visibility == View.VISIBLE }?.let {
                shadowOf(it).onCompletionListener?.onCompletion(null)
            }
            val next = shadowOf(activity).nextStartedActivity
            if (next != null) activity = open(next)
            Thread.sleep(50)
        }

        println("Activity: ${activity.javaClass.simpleName}")
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filter { it.isVisible }?.forEach {
            println("Fragment: ${it.tag} (${it.javaClass.simpleName})")
        }
        val root = activity.window.decorView
        AppTest.texts(root).forEach { println("Text: $it") }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${file.absolutePath}")
    }

    private fun open(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}
