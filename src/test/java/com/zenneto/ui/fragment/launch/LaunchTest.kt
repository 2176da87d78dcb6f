/*
 * Walks the logged-out launch flow with the LaunchFlowTest helpers: the home buttons, the hidden
 * environment switch, e-mail login with its error and its saved credential, the login button's
 * length rule, modules that hide options, the forgotten-password form and the Facebook login. Each
 * test opens the app afresh with openLaunch and reads results from the screen, the stored
 * credential and the state the backend recorded.
 */
package com.zenneto.ui.fragment.launch

import android.app.Activity
import android.content.DialogInterface
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.util.PreferencesSecure
import com.zenneto.util.PreferencesUtils
import okhttp3.Credentials
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The launch screen, the e-mail login, the forgotten password and the Facebook login.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchTest : LaunchFlowTest() {

    /**
     * Reads Pref_User_Credentials from the secure preferences: null means no login was saved,
     * otherwise the asserts expect the Basic header built from e-mail and password.
     */
    private fun credential() = PreferencesSecure(AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true).getString("Pref_User_Credentials")

    @Test
    fun launchScreenLeadsToSupportLoginAndRegistration() {
        openLaunch()
        assertTrue(shown(R.id.home_facebook))
        click(R.id.home_support)
        assertEquals("Minor_Support", topTag())
        back()
        click(R.id.home_signin)
        assertEquals("Launch_Connexion", topTag())
        back()
        click(R.id.home_signup)
        assertEquals("Launch_Registration_Gender", topTag())
    }

    @Test
    fun devModeEnvironmentDialogPointsTheAppAtABackend() {
        // Starts from PROD with an empty value so the environment label can be checked before and
        // after; openLaunch without fetchApplication runs no start-up service, so nothing is
        // fetched before the environment points at the backend.
        prefs.edit().putString("Pref_Environment_Way", "PROD").putString("Pref_Environment_Value", "").commit()
        openLaunch(fetchApplication = false)
        assertFalse(shown(R.id.home_environment))
        // Five taps on the empty view switch dev mode on, confirmed by the dev_display toast; the
        // environment row was hidden until then.
        repeat(5) { click(R.id.empty) }
        assertEquals(AumApp.getString(R.string.dev_display), lastToast())
        // In dev mode the support button shows the environment instead of the support screen.
        click(R.id.home_support)
        assertEquals("Launch", topTag())
        assertEquals(AumApp.getString(R.string.environment_choice, "PROD", ""), text(R.id.home_environment))
        click(R.id.home_environment)
        // Item 2 of the choice dialog is the one the label then shows as DEV_PERSO; it opens a
        // second dialog with a single EditText for the URL.
        pickItem(2)
        val input = editTexts(dialog().window!!.decorView).single()
        input.setText(backend.baseUrl)
        pressDialogButton(DialogInterface.BUTTON_POSITIVE)
        assertEquals(AumApp.getString(R.string.environment_choice, "DEV_PERSO", backend.baseUrl), text(R.id.home_environment))
        // The login now reaches the backend stand-in.
        click(R.id.home_signin)
        type(R.id.connexion_mail, "david@example.test")
        type(R.id.connexion_password, "Password1")
        click(R.id.signin)
        // The logged shell starting shows that the login succeeded against the URL typed in the
        // dialog.
        assertEquals(Ac_Logged::class.java.name, startedActivity())
    }

    @Test
    fun emailLoginOpensTheLoggedShellAndSendsThePushToken() {
        openLaunch()
        click(R.id.home_signin)
        assertTrue(shown(R.id.connexion_forgottenpassword))
        type(R.id.connexion_mail, "bruno@example.test")
        // A wrong password gets the server's message in the disclaimer and leaves no credential
        // stored.
        type(R.id.connexion_password, "wrong password")
        click(R.id.signin)
        waitFor { shown(R.id.disclaimer) }
        assertEquals("Wrong e-mail or password", disclaimer())
        assertNull(credential())

        // Opened again, the screen offers the last e-mail typed.
        openLaunch()
        click(R.id.home_signin)
        // The e-mail field is filled again with the address of the failed attempt, so it is kept
        // even when a login fails.
        assertEquals("bruno@example.test", text(R.id.connexion_mail))
        type(R.id.connexion_password, "Password1")
        click(R.id.signin)
        assertEquals(Ac_Logged::class.java.name, startedActivity())
        // After a success the credential is the Basic header of the e-mail and password typed.
        assertEquals(Credentials.basic("bruno@example.test", "Password1"), credential())
        val bruno = backend.state.byEmail("bruno@example.test")!!
        // The push token reaches the server after the login has opened the shell, so waitFor
        // polls; the single device key must be the token the app saved locally.
        waitFor { bruno.devices.isNotEmpty() }
        assertEquals(AumApp.context.getSharedPreferences("firebase_iid_stand_in", 0).getString("token", null), bruno.devices.keys.single())
    }

    @Test
    fun loginButtonNeedsMoreThanTwoCharactersInBothFields() {
        openLaunch()
        click(R.id.home_signin)
        // Traced: an empty e-mail, then "abc" with "ab", leave the button off, and "abc" with
        // "abc" turns it on, so each field needs at least three characters.
        type(R.id.connexion_mail, "")
        assertFalse(view(R.id.signin).isEnabled)
        type(R.id.connexion_mail, "abc")
        type(R.id.connexion_password, "ab")
        assertFalse(view(R.id.signin).isEnabled)
        type(R.id.connexion_password, "abc")
        assertTrue(view(R.id.signin).isEnabled)
    }

    @Test
    fun modulesOffHideFacebookAndTheForgottenPasswordLink() {
        // The seed's modules are changed before openLaunch because the application is fetched at
        // opening; with facebook_register and reset_password off, both entries are hidden.
        backend.state.seed.getAsJsonObject("application").getAsJsonObject("modules").apply {
            addProperty("facebook_register", false)
            addProperty("reset_password", false)
        }
        openLaunch()
        assertFalse(shown(R.id.home_facebook))
        click(R.id.home_signin)
        assertFalse(shown(R.id.connexion_forgottenpassword))
    }

    @Test
    fun forgottenPasswordGetsTheServersMessage() {
        openLaunch()
        click(R.id.home_signin)
        click(R.id.connexion_forgottenpassword)
        assertEquals("Launch_Forgotten_Password", topTag())
        type(R.id.mail, "alice@example.test")
        click(R.id.forgottenpassword_send)
        // The recorded mail and the disclaimer arrive asynchronously, so both are waited for
        // together before the message is read.
        waitFor { backend.state.lostPasswordMails.isNotEmpty() && shown(R.id.disclaimer) }
        assertEquals("An e-mail to choose a new password was sent to alice@example.test", disclaimer())
        assertEquals(listOf("alice@example.test"), backend.state.lostPasswordMails)
    }

    @Test
    fun forgottenPasswordRefusesEmptyShortAndMalformedAddresses() {
        openLaunch()
        click(R.id.home_signin)
        click(R.id.connexion_forgottenpassword)
        // Empty, then two characters, keep send disabled; longer addresses enable it and the check
        // runs on tap.
        assertFalse(view(R.id.forgottenpassword_send).isEnabled)
        type(R.id.mail, "ab")
        assertFalse(view(R.id.forgottenpassword_send).isEnabled)
        // Each address is long enough to enable send, yet each is refused with the mail_pattern
        // text; the address is the assertion message, so a failure names it.
        for (mail in listOf("ab@example.test", "abc@domaincom", "abc@example.c", "abc.example.test")) {
            type(R.id.mail, mail)
            click(R.id.forgottenpassword_send)
            assertEquals(mail, AumApp.getString(R.string.mail_pattern), disclaimer())
        }
        // A well-formed address nobody uses gets the server's refusal.
        type(R.id.mail, "nobody@example.test")
        click(R.id.forgottenpassword_send)
        // Waits until the disclaimer no longer holds the pattern error the loop left, so the
        // server's answer is read and not the old text.
        waitFor { text(R.id.disclaimer) != AumApp.getString(R.string.mail_pattern) }
        assertEquals("No account uses this e-mail address", disclaimer())
        assertTrue(backend.state.lostPasswordMails.isEmpty())
    }

    @Test
    fun facebookLoginNewAccountConfirmsItsCityAndExistingOneOpensTheShell() {
        openLaunch()
        // The first Facebook login creates the one member with a Facebook token, stores that
        // member's e-mail and password as the credential and asks to confirm the city.
        click(R.id.home_facebook)
        waitTop("Launch_Registration_Confirmcity")
        val member = backend.state.members.values.single { it.facebookToken != null }
        assertEquals(Credentials.basic(member.email, member.password), credential())

        // The same Facebook account after a log-out: no city to confirm, straight to the logged shell.
        PreferencesUtils.removeAccountPrefs(PreferencesSecure(AumApp.context, "AUM_Preferences", "YOUR_PREFERENCES_SECRET", true), prefs)
        openLaunch()
        click(R.id.home_facebook)
        assertEquals(Ac_Logged::class.java.name, startedActivity())
        // Still one member with a Facebook token: the second login reused the account instead of
        // registering another.
        assertEquals(1, backend.state.members.values.count { it.facebookToken != null })
        assertEquals(Credentials.basic(member.email, member.password), credential())
    }

    @Test
    fun facebookCancelShowsTheToast() {
        openLaunch()
        // The Facebook app answers that the person cancelled.
        top().onActivityResult(64206, Activity.RESULT_CANCELED, null)
        idle()
        assertEquals(AumApp.getString(R.string.error), lastToast())
        assertEquals("Launch", topTag())
        assertNull(credential())
    }
}
