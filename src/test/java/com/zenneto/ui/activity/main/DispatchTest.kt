package com.zenneto.ui.activity.main

import android.content.Intent
import com.zenneto.AppTest
import com.zenneto.AumApp
import com.zenneto.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The launcher routes, with Ac_Dispatch started as the manifest's launcher intent starts it.
 */
@RunWith(RobolectricTestRunner::class)
class DispatchTest : AppTest() {

    private fun launch(): Ac_Dispatch {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AumApp.context.packageName)
        val component = AumApp.context.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return start(Ac_Dispatch::class.java, intent.setClassName(component.packageName, component.name)).get()
    }

    private fun nextActivity(dispatch: Ac_Dispatch): String? {
        waitUntil { shadowOf(dispatch).peekNextStartedActivity() != null }
        return shadowOf(dispatch).nextStartedActivity.component?.className
    }

    @Test
    fun firstLaunchPlaysTheVideoThenOpensTheLaunchScreen() {
        val dispatch = launch()
        val video = shadowOf(dispatch.videoView)
        assertEquals("android.resource://${AumApp.context.packageName}/${R.raw.welcome_video}", video.videoPath)
        assertEquals(null, shadowOf(dispatch).peekNextStartedActivity())
        // The media player reports the end of the video.
        video.onCompletionListener.onCompletion(null)
        assertEquals(Ac_Launch::class.java.name, nextActivity(dispatch))
        // The video plays once: the next start goes straight to the launch screen.
        assertEquals(Ac_Launch::class.java.name, nextActivity(launch()))
    }

    @Test
    fun storedCredentialAndAccountOpenTheLoggedShell() {
        prefs.edit().putBoolean("Pref_Video_Launch", true).commit()
        logIn("bruno@example.test")
        assertEquals(Ac_Logged::class.java.name, nextActivity(launch()))
        // The account is now stored: the next start opens the shell without asking the server.
        backend.stop()
        assertEquals(Ac_Logged::class.java.name, nextActivity(launch()))
    }

    @Test
    fun refusedCredentialGoesBackToTheLaunchScreen() {
        prefs.edit().putBoolean("Pref_Video_Launch", true).commit()
        logIn("bruno@example.test", "not the password")
        assertEquals(Ac_Launch::class.java.name, nextActivity(launch()))
    }
}
