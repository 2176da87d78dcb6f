/*
 * Account settings tests that open the settings screen from the profile tab and check which
 * subscription blocks it shows for each kind of member. They also check that the check boxes save
 * their preferences, that the e-mail and password dialogs validate input before storing new
 * credentials, and what the hidden developer gesture and sign-out do. Each test opens the logged
 * shell for a member of the backend state, acts through views, menus and dialogs, then checks the
 * backend state, the preferences or the secure credential.
 */
package com.zenneto.ui.fragment.logged.acount

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.adjust.sdk.Adjust
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.data.model.Application
import com.zenneto.data.model.user.account.Account
import com.zenneto.ui.activity.dev.Ac_DevSettings
import com.zenneto.ui.activity.main.Ac_Launch
import io.realm.Realm
import okhttp3.Credentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The account settings screen, opened from the profile tab's settings item. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : LoggedScreenTest() {

    /**
     * Selecting the profile tab and idling lets the profile screen show its menu before the
     * settings item is pressed; the helper fails if the account fragment is not visible.
     */
    private fun openAccount(email: String): F_Account {
        openLogged(email)
        logged.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_navigation_profile
        idle()
        menu(R.id.menu_settings)
        return frag<F_Account>("Logged_Account").also { assertTrue(it.isVisible) }
    }

    /**
     * Reads a field of the latest dialog. The default id fits the one-field dialogs, while the
     * new-password dialog uses its password and confirmation ids.
     */
    private fun dialogEdit(id: Int = R.id.edittext): EditText = ShadowDialog.getLatestDialog().findViewById(id)

    @Test
    fun subscriptionBlockShowsForSubscribedMenOnlyAndItsBuyBlockOpensTheShop() {
        val account = openAccount("bruno@example.test")
        assertEquals(View.VISIBLE, account.v<View>(R.id.account_my_sub_bloc).visibility)
        assertEquals("Monthly subscription", account.v<TextView>(R.id.account_sub_name).text.toString())
        account.v<View>(R.id.account_sub_bloc).click()
        assertTrue(logged.supportFragmentManager.findFragmentByTag("Shop")?.isAdded == true)
    }

    @Test
    fun womenSeeNoSubscriptionBlock() {
        val account = openAccount("alice@example.test")
        assertEquals(View.GONE, account.v<View>(R.id.account_my_sub_bloc).visibility)
        assertEquals(View.GONE, account.v<View>(R.id.account_sub_bloc).visibility)
    }

    @Test
    fun menWithoutSubscriptionSeeOnlyTheBuyBlockAndNothingWithoutThePaymentModule() {
        val account = openAccount("david@example.test")
        assertEquals(View.GONE, account.v<View>(R.id.account_my_sub_bloc).visibility)
        assertEquals(View.VISIBLE, account.v<View>(R.id.account_sub_bloc).visibility)
        back()
        // The payment module flag is cleared in the stored application record while the screen is
        // closed, so reopening it from the menu reads the new value and hides the buy block.
        Realm.getDefaultInstance().use { r -> r.executeTransaction { r.where(Application::class.java).findFirst()!!.modulePayment = false } }
        menu(R.id.menu_settings)
        assertEquals(View.GONE, account.v<View>(R.id.account_sub_bloc).visibility)
    }

    @Test
    fun anUnknownSubscriptionPeriodStillShowsTheBlock() {
        openLogged("bruno@example.test")
        // The stored subscription is given a period value the app does not otherwise use; the
        // charms-per-period text must still be filled.
        Realm.getDefaultInstance().use { r -> r.executeTransaction { r.where(Account::class.java).findFirst()!!.subscription!!.period = "yearly" } }
        logged.toAccount(); idle()
        val account = frag<F_Account>("Logged_Account")
        assertTrue(account.v<TextView>(R.id.account_sub_charms_by_period).text.isNotEmpty())
    }

    @Test
    fun boxesSaveTheirPreferencesAndTheDeviceTwoSecondsLater() {
        val account = openAccount("bruno@example.test")
        val member = backend.state.members[111]!!
        account.v<CheckBox>(R.id.account_notif_mail_check).click()
        account.v<CheckBox>(R.id.account_geoloc_check).click()
        // After one second no device is registered yet; only after the second second does the
        // device appear. This shows the save waits two seconds after the last change.
        idle(1)
        assertTrue(member.devices.isEmpty())
        idle(1)
        waitUntil { member.devices.isNotEmpty() }
        val device = member.devices.values.first()
        // The mail box was checked and is now off, giving "0". The location box was off and is now
        // on, giving refuse_geoloc "1".
        assertEquals("0", device["mails"])
        assertEquals("1", device["refuse_geoloc"])
        assertEquals(0, prefs.getInt("Pref_Notif_Mail", -1))
        assertTrue(member.refuseGeoloc)

        // The GDPR box follows its own state: checked refuses the tracking, whatever it was.
        Adjust.setEnabled(false)
        val gdpr = account.v<CheckBox>(R.id.account_gdpr_check)
        gdpr.isChecked = true
        assertFalse(Adjust.isEnabled())
        assertFalse(prefs.getBoolean("Pref_RGPD_Adjust", true))
        gdpr.isChecked = false
        assertTrue(Adjust.isEnabled())
    }

    @Test
    fun emailChangeChecksTheAddressAndThePasswordThenStoresTheNewCredentials() {
        val account = openAccount("bruno@example.test")
        listOf("not-an-address", "bruno@examplecom").forEach { address ->
            account.v<View>(R.id.account_email).click()
            type(dialogEdit(), address)
            val shown = ShadowDialog.getShownDialogs().size
            ShadowDialog.getLatestDialog().ok()
            assertEquals(AumApp.getString(R.string.mail_pattern), lastToast())
            // An unchanged dialog count shows that a malformed address opens no further dialog.
            assertEquals(shown, ShadowDialog.getShownDialogs().size)
        }

        account.v<View>(R.id.account_email).click()
        type(dialogEdit(), "bruno.new@example.test")
        ShadowDialog.getLatestDialog().ok()
        // A valid address leads to a confirmation message, then a password dialog. A wrong
        // password shows a toast and keeps that dialog, so the correct password is typed into the
        // same one.
        ShadowDialog.getLatestDialog().ok() // confirmation message
        type(dialogEdit(), "wrong")
        ShadowDialog.getLatestDialog().ok()
        assertEquals(AumApp.getString(R.string.account_new_password_error), lastToast())
        type(dialogEdit(), "Password1")
        ShadowDialog.getLatestDialog().ok()
        waitUntil { backend.state.members[111]!!.email == "bruno.new@example.test" }
        waitUntil { secure.getString("Pref_User_Credentials") == Credentials.basic("bruno.new@example.test", "Password1") }
    }

    @Test
    fun passwordChangeFollowsTheRegistrationRulesAndStoresTheNewCredentials() {
        val account = openAccount("bruno@example.test")
        account.v<View>(R.id.account_password).click()
        // The current password is asked for first; a wrong one is refused with its own toast
        // before the new-password dialog opens.
        type(dialogEdit(), "wrong")
        ShadowDialog.getLatestDialog().ok()
        assertEquals(AumApp.getString(R.string.account_new_password_error_notsame), lastToast())
        type(dialogEdit(), "Password1")
        ShadowDialog.getLatestDialog().ok()

        // Fills both fields of the new-password dialog, confirms it, and returns the toast shown,
        // so each rule can be checked in one line.
        fun attempt(pass: String, confirm: String = pass): String? {
            type(dialogEdit(R.id.password), pass)
            type(dialogEdit(R.id.password_confirm), confirm)
            ShadowDialog.getLatestDialog().ok()
            return lastToast()
        }
        // These are the same four rules, in the same order, as the registration password step.
        assertEquals(AumApp.getString(R.string.error_length_password), attempt("Short1"))
        assertEquals(AumApp.getString(R.string.wrong_new_password), attempt("Longer12A", "Longer12B"))
        assertEquals(AumApp.getString(R.string.password_pattern_num), attempt("NoDigitsHere"))
        assertEquals(AumApp.getString(R.string.password_pattern_maj), attempt("nocapital12"))
        attempt("NewSecret42")
        waitUntil { backend.state.members[111]!!.password == "NewSecret42" }
        waitUntil { secure.getString("Pref_User_Credentials") == Credentials.basic("bruno@example.test", "NewSecret42") }
    }

    @Test
    fun fiveTapsOnTheTitleRevealTheDevSettingsSupportAndLogOut() {
        val account = openAccount("bruno@example.test")
        val title = account.v<TextView>(R.id.toolbar_title)
        // A finger can reach it: it shows the screen's name.
        assertEquals(AumApp.getString(R.string.label_settings), title.text.toString())
        assertTrue(title.width > 0)
        // Five taps on the title turn on the developer display, confirmed by a toast, and make the
        // developer settings row visible.
        repeat(5) { title.click() }
        assertEquals(AumApp.getString(R.string.dev_display), lastToast())
        menu(R.id.menu_signout)
        val dev = account.v<View>(R.id.account_dev_settings)
        assertEquals(View.VISIBLE, dev.visibility)
        dev.click()
        assertEquals(Ac_DevSettings::class.java.name, shadowOf(logged).nextStartedActivity.component?.className)

        account.v<View>(R.id.account_contact).click()
        assertEquals("Minor_Support", top()?.tag)
        back()

        menu(R.id.menu_signout)
        ShadowDialog.getLatestDialog().ok()
        waitUntil { shadowOf(logged).peekNextStartedActivity() != null }
        assertEquals(Ac_Launch::class.java.name, shadowOf(logged).nextStartedActivity.component?.className)
        // Confirming sign-out starts the launch screen and removes the stored credential.
        assertNull(secure.getString("Pref_User_Credentials"))
    }
}
