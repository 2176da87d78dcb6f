/*
 * Registration flow tests that drive each registration step of the launch screen with clicks,
 * typed text and wheel turns, and check which step tag is on top after each one. One test goes
 * through every step with a granted location and a simulated fix, then checks the member record in
 * the backend state, the stored credential and the logged shell started after the pictures step.
 * The other feeds each step empty, short, malformed and mismatched input and checks the
 * disclaimer, toast or dialog shown. It ends with the server refusing an address that is already
 * registered, so no credential is stored.
 */
package com.zenneto.ui.fragment.launch

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.util.PreferencesSecure
import okhttp3.Credentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/**
 * Registration step by step, to users/register and the pictures step.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest : LaunchFlowTest() {

    private fun wheel(id: Int) = view(id) as WheelPicker

    /**
     * Reads the credential kept in the secure preferences after a successful registration; the
     * failing test expects null here because nothing was stored.
     */
    private fun credential() = PreferencesSecure(AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true).getString("Pref_User_Credentials")

    @Test
    fun registrationWithLocationCreatesTheAccountThenOpensPictures() {
        openLaunch()
        click(R.id.home_signup)
        assertFalse(view(R.id.next).isEnabled)
        tap(view(R.id.inscription_female))
        click(R.id.next)

        assertEquals("Launch_Registration_Birthdate", topTag())
        wheel(R.id.inscription_date_years).turn(1994)
        // The months wheel's data is indexed from zero, so entry 4 is the fifth month; with year
        // 1994 and day 12 this gives the birthdate 1994-05-12 checked at the end.
        wheel(R.id.inscription_date_months).turn(wheel(R.id.inscription_date_months).data[4])
        wheel(R.id.inscription_date_days).turn(12)
        click(R.id.next)

        assertEquals("Launch_Registration_Email", topTag())
        type(R.id.inscription_mail, "zoe.martin@example.test")
        click(R.id.next)

        assertEquals("Launch_Registration_Password", topTag())
        type(R.id.inscription_password, "Secret123")
        type(R.id.inscription_password_confirm, "Secret123")
        click(R.id.next)

        // The nickname is offered from the e-mail, the person types another.
        assertEquals("Launch_Registration_Nickname", topTag())
        assertEquals("zoe.martin", text(R.id.pseudo))
        type(R.id.pseudo, "Zoé")
        click(R.id.next)

        // The location permission is asked, then granted; the first fix arrives a moment later.
        assertEquals("Launch_Registration_Geolocation", topTag())
        click(R.id.next)
        val permissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(permissions.toList(), shadowOf(launch).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(AumApp.context as Application).grantPermissions(*permissions)
        // The result handler is called directly with request code 101 and both grants, as the
        // platform would call it after the dialog. The permission is granted first so the code
        // that handles the result can read the location.
        launch.onRequestPermissionsResult(101, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        idle()
        // Right after the grant there is no fix yet, so the step shows the geolocation error toast
        // and stays on top until a location arrives.
        assertEquals(AumApp.getString(R.string.permission_geo_error), lastToast())
        assertEquals("Launch_Registration_Geolocation", topTag())
        val manager = AumApp.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS fix is given a current time so it counts as fresh; the city recorded for the
        // member comes from these coordinates.
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 45.7676; longitude = 4.8345; time = System.currentTimeMillis() })
        idle()

        // The fix moves on by itself. Terms: next waits for the page; back goes to the step before.
        assertEquals("Launch_Registration_Terms", topTag())
        assertFalse(view(R.id.next).isEnabled)
        back()
        assertEquals("Launch_Registration_Geolocation", topTag())
        click(R.id.next)
        assertEquals("Launch_Registration_Terms", topTag())
        // Terms keep next disabled until the web view has loaded its page; pageLoads finishes the
        // load and returns the URL.
        assertEquals("https://www.example.com/terms", pageLoads(R.id.webview))
        click(R.id.next)

        assertEquals("Launch_Registration_Gdpr", topTag())
        assertEquals("https://www.example.com/privacy", pageLoads(R.id.webview))
        click(R.id.inscription_rgpd_sensible_data_text)
        click(R.id.next)
        // Sending the registration is asynchronous, so the test waits for the pictures step rather
        // than checking it at once.
        waitTop("Launch_Registration_Pictures")

        val zoe = backend.state.byEmail("zoe.martin@example.test")!!
        // The sex value 1 follows from the female choice made on the first step.
        assertEquals(listOf("Zoé", "1994-05-12", 1, "Secret123", "Lyon"), listOf(zoe.pseudo, zoe.birthdate, zoe.sex, zoe.password, zoe.city))
        assertEquals(Credentials.basic("zoe.martin@example.test", "Secret123"), credential())
        // The city was found from the location: no city to confirm, skipping opens the logged shell.
        click(R.id.inscription_photos_skip)
        assertEquals(Ac_Logged::class.java.name, startedActivity())
    }

    @Test
    fun eachStepRefusesEmptyShortMalformedAndMismatchedInput() {
        openLaunch()
        click(R.id.home_signup)
        assertFalse(view(R.id.next).isEnabled)
        tap(view(R.id.inscription_male))
        click(R.id.next)

        // The youngest birthdate offered is today, 18 years ago.
        val today = LocalDate.now()
        val years = wheel(R.id.inscription_date_years)
        // The birthdate wheels stop at today's date 18 years ago. For example, in March the months
        // wheel holds only three entries, and the days wheel ends at today's day of the month.
        assertEquals(today.year - 18, years.data.last())
        years.turn(today.year - 18)
        val months = wheel(R.id.inscription_date_months)
        assertEquals(today.monthValue, months.data.size)
        months.turn(months.data.last())
        assertEquals(today.dayOfMonth, wheel(R.id.inscription_date_days).data.last())
        wheel(R.id.inscription_date_days).turn(today.dayOfMonth)
        click(R.id.next)

        assertFalse(view(R.id.next).isEnabled)
        for (mail in listOf("ab@example.test", "abc@example", "abc@example.c", "abc example@test.fr")) {
            type(R.id.inscription_mail, mail)
            click(R.id.next)
            // The address is passed as the assertion message so a failure shows which input got
            // past the check.
            assertEquals(mail, AumApp.getString(R.string.mail_pattern), disclaimer())
            assertEquals("Launch_Registration_Email", topTag())
        }
        // An address already registered passes here: the server refuses it at the end.
        type(R.id.inscription_mail, "alice@example.test")
        click(R.id.next)

        assertFalse(view(R.id.next).isEnabled)
        // Each pair breaks one rule, checked in this order: too short, the two entries differ, no
        // digit, no capital letter.
        for ((pair, error) in listOf(
                ("abc" to "abc") to R.string.error_length_password,
                ("Secret123" to "Secret124") to R.string.wrong_new_password,
                ("SecretPass" to "SecretPass") to R.string.password_pattern_num,
                ("secret123" to "secret123") to R.string.password_pattern_maj)) {
            type(R.id.inscription_password, pair.first)
            type(R.id.inscription_password_confirm, pair.second)
            click(R.id.next)
            assertEquals(pair.toString(), AumApp.getString(error), disclaimer())
        }
        type(R.id.inscription_password, "Secret123")
        type(R.id.inscription_password_confirm, "Secret123")
        click(R.id.next)

        type(R.id.pseudo, "ab")
        // A two-character nickname keeps next disabled. A 17-character one enables it but is
        // refused with the maximum-length disclaimer.
        assertFalse(view(R.id.next).isEnabled)
        type(R.id.pseudo, "a".repeat(17))
        click(R.id.next)
        assertEquals(AumApp.getString(R.string.pseudo_max_length_error), disclaimer())
        type(R.id.pseudo, "Alicia")
        click(R.id.next)

        // Skipping the location step goes straight to the terms, with no permission request.
        click(R.id.inscription_geoloc_skip)
        assertEquals("Launch_Registration_Terms", topTag())
        assertFalse(view(R.id.next).isEnabled)
        pageLoads(R.id.webview)
        click(R.id.next)

        pageLoads(R.id.webview)
        click(R.id.next)
        // Going on without the sensitive-data box checked shows a dialog instead of sending; its
        // positive button only closes it.
        assertEquals(AumApp.getString(R.string.rgpd_checkbox_need_sensible_data), dialog().findViewById<TextView>(android.R.id.message)!!.text)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        click(R.id.inscription_rgpd_sensible_data_text)
        click(R.id.next)
        // The refusal arrives asynchronously, so the test waits until next is shown again and a
        // toast exists.
        waitFor { shown(R.id.next) && lastToast() != null }
        assertEquals("This e-mail address is already registered", lastToast())
        assertEquals("Launch_Registration_Gdpr", topTag())
        assertNull(credential())
        // The refused registration must not add a second member with the same address.
        assertEquals(1, backend.state.members.values.count { it.email == "alice@example.test" })
    }
}
