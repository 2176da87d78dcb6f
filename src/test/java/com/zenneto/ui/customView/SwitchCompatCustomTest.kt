/*
 * Checks that SwitchCompatCustom's two-argument setChecked can show a value set by code without
 * notifying the listener, while a user's tap and an explicit true flag still notify it.
 */
package com.zenneto.ui.customView

import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SwitchCompatCustomTest {

    @Test
    fun showingTheServerValueDoesNotSendItBack() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val switch = SwitchCompatCustom(activity, null)
        val sent = ArrayList<Boolean>()
        switch.setOnCheckedChangeListener { _, checked -> sent.add(checked) }

        // A false second argument keeps the listener silent, so a value shown from the server is
        // not reported back as a change.
        switch.setChecked(true, false)
        assertTrue(switch.isChecked)
        assertEquals(emptyList<Boolean>(), sent)

        // The user's own change still reaches the listener.
        switch.performClick()
        assertEquals(listOf(false), sent)
        // A true second argument notifies, so the listener gets true after the click's false.
        switch.setChecked(true, true)
        assertEquals(listOf(false, true), sent)
    }
}
