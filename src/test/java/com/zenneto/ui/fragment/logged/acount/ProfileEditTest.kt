/*
 * Drives the profile editor of the logged shell under Robolectric, signed in as the member with id
 * 111. Each test switches to the profile tab and opens the editor from its menu, then taps rows of
 * the editor's content to open a field's editor on top. Leaving a field editor with back records
 * its value in the shell's paramsProfileEdit map, which some tests check directly. Leaving the
 * editor itself sends the pending values; the tests then wait for the profile screen and read the
 * saved member from the test backend. Other tests recreate the shell between steps or check the
 * limits the editors enforce.
 */
package com.zenneto.ui.fragment.logged.acount

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.ui.fragment.logged.acount.edit.F_ProfileEdit
import com.zenneto.ui.fragment.logged.acount.edit.F_ProfileEditCheckboxes
import com.zenneto.ui.fragment.logged.acount.edit.F_ProfileEditDate
import com.zenneto.ui.fragment.logged.acount.edit.F_ProfileEditWheel
import com.zenneto.ui.fragment.logged.menu.F_Profile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** Profile editing, opened from the profile tab's edit item, with each field's editor. */
@RunWith(RobolectricTestRunner::class)
class ProfileEditTest : LoggedScreenTest() {

    private lateinit var edit: F_ProfileEdit
    /**
     * Read on each access, so assertions see the backend's member as the last save left it; the !!
     * fails the test at once if member 111 is absent.
     */
    private val member get() = backend.state.members[111]!!

    /**
     * Also sets the field edit, which content() and the recreate helper rely on; every test calls
     * this first.
     */
    private fun openEdit(): F_ProfileEdit {
        openLogged("bruno@example.test")
        // Setting the selected item switches tab as a tap would; idle lets the profile screen
        // attach before its edit menu item is clicked.
        logged.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_navigation_profile
        idle()
        menu(R.id.menu_edit)
        // Looked up by fragment tag; if no fragment has that tag, the cast to F_ProfileEdit fails
        // and the test stops there.
        edit = frag("Logged_Profile_Edit")
        assertTrue(edit.isVisible)
        // The shown zip's cities answered, so they cannot replace a city that a test's zip finds.
        waitForAnswers()
        return edit
    }

    /**
     * The editor's list of rows; every row lookup on the edit screen starts here.
     */
    private fun content() = edit.v<LinearLayout>(R.id.content)

    /**
     * Direct children only. Fields inside the physique group are reached by opening the group,
     * which shows its own content list on top.
     */
    private fun ViewGroup.rows() = (0 until childCount).map { getChildAt(it) }

    /** The row of a screen showing [text]: a field's label, or the value of a birthdate or place. */
    private fun ViewGroup.row(text: String): View = rows().first { it.findViewById<TextView>(R.id.value)?.text.toString().equals(text, true) }

    /** The inline field of the edit screen holding [text]. */
    private fun inline(text: String): EditText = content().rows().mapNotNull { it.findViewById<EditText>(R.id.view_edittext) }.first { it.text.toString() == text }

    /**
     * Overloads the base top() with a view id; the !! fails when no visible fragment is on top of
     * the shell.
     */
    private fun <T : View> top(id: Int): T = top()!!.requireView().findViewById(id)

    @Test
    fun birthdateCountryZipAndNicknameAreSavedWithUsersEditAndShownOnTheProfile() {
        openEdit()
        // Paris, the city of the shown zip, appears once its answer has arrived; the nickname
        // field is then found by its current text.
        waitUntil { texts(content()).contains("Paris") }
        type(inline("Bruno"), "Brunette")

        // Rows are matched by their shown text, so the birthdate row is found by its formatted
        // value, day/month/year.
        content().row("03/03/1989").click()
        assertTrue(top() is F_ProfileEditDate)
        top<WheelPicker>(R.id.date_years).turn(1990)
        back()
        // The row shows day/month/year, but the pending value is stored in ISO form, year first.
        assertEquals("1990-03-03", logged.paramsProfileEdit["birthdate"])
        assertTrue(texts(content()).contains("03/03/1990"))

        // Choosing Belgique stores the code be; the later search for an inline field with empty
        // text relies on the zip being cleared by this change.
        content().row("France").click()
        top<WheelPicker>(R.id.list).turn("Belgique")
        back()
        assertEquals("be", logged.paramsProfileEdit["country"])
        // The screen shown again asks for the cleared zip's cities; a person types once that has answered.
        waitForAnswers()
        type(inline(""), "4000")
        // The Belgian zip 4000 brings Liège into the editor's rows before the save.
        waitUntil { texts(content()).contains("Liège") }

        // Back on the editor itself sends every pending change; the wait covers the round trip
        // before the member is read.
        back()
        waitUntil { top() is F_Profile }
        assertEquals("Liège", member.city)
        assertEquals("be", member.country)
        assertEquals("Brunette", member.pseudo)
        assertEquals("1990-03-03", member.birthdate)
        // The profile screen shows the new values, the city inside a longer text.
        assertTrue(texts(top()!!.requireView()).contains("Brunette"))
        assertTrue(texts(top()!!.requireView()).any { it.contains("Liège") })
    }

    @Test
    fun zipWithSeveralCitiesOpensTheCityListAndLengthChecksStopTheSave() {
        openEdit()
        waitUntil { texts(content()).contains("Paris") }
        // Both inline fields get two characters: 13 for the zip, then Br for the nickname.
        type(inline("75001"), "13")
        type(inline("Bruno"), "Br")
        // The length checks keep the editor open and report both failures in one toast, one line
        // per field.
        back()
        assertTrue(edit.isVisible)
        // Both sides are sorted, so the check holds whatever order the lines come in.
        assertEquals(listOf(AumApp.getString(R.string.zipcode_min_length_error), AumApp.getString(R.string.pseudo_min_length_error)).sorted(),
            lastToast()!!.split("\n").sorted())
        // Six digits and a long nickname now fail the maximum checks instead.
        type(inline("13"), "131000")
        type(inline("Br"), "A nickname far too long")
        back()
        assertEquals(listOf(AumApp.getString(R.string.zipcode_max_length_error), AumApp.getString(R.string.pseudo_max_length_error)).sorted(),
            lastToast()!!.split("\n").sorted())
        // No failing attempt reached the backend: the nickname is still Bruno.
        assertEquals("Bruno", member.pseudo)

        // 13100 passes the checks and has several cities, so the city row shows one of them and
        // tapping it opens a wheel list.
        type(inline("131000"), "13100")
        type(inline("A nickname far too long"), "Bruno")
        waitUntil { texts(content()).contains("Aix-en-Provence") }
        content().row("Aix-en-Provence").click()
        top<WheelPicker>(R.id.list).turn("Le Tholonet")
        back()
        // The chosen city replaces the shown one in the editor before anything is sent.
        assertTrue(texts(content()).contains("Le Tholonet"))
        back()
        waitUntil { top() is F_Profile }
        assertEquals("13100", member.zip)
    }

    @Test
    fun eachEditorSavesWhenHiddenAndBackSavesThemAll() {
        openEdit()
        // Text field, text and multilines editors.
        content().row("catchphrase").click()
        // The catchphrase and about-me editors both expose R.id.edittext; back stores each value
        // before the next row is opened.
        type(top(R.id.edittext), "Cinema every night")
        back()
        content().row("about me").click()
        type(top(R.id.edittext), "New description")
        back()
        content().row("my questions").click()
        type(top(R.id.edittext_1), "Tea or coffee?")
        // The questions editor has two fields; emptying the second leaves only the first question
        // in the saved list.
        type(top(R.id.edittext_2), "")
        back()
        // Picker and checkboxes.
        content().row("eyes").click()
        // A choice row is tapped through its layout view; Green is saved as eyes value 2.
        top<RecyclerView>(R.id.list).item("Green").findViewById<View>(R.id.layout).click()
        back()
        content().row("hobbies").click()
        top<RecyclerView>(R.id.list).item("Cinema").findViewById<View>(R.id.layout).click()
        // Cinema and Music are saved as the values 2 and 4.
        top<RecyclerView>(R.id.list).item("Music").findViewById<View>(R.id.layout).click()
        back()
        // The physique group opens its fields, the height a wheel.
        content().row("physique").click()
        (top()!!.requireView().findViewById<LinearLayout>(R.id.content)).row("height").click()
        // The height row opens a wheel editor, not a text one.
        assertTrue(top() is F_ProfileEditWheel)
        top<WheelPicker>(R.id.wheel).turn(185)
        back()
        // The first back leaves the wheel, the second the physique group.
        back()
        // University through its picker.
        content().row("school").click()
        // The university is set directly on the field; working_false saves working as 0.
        top<AutoCompleteTextView>(R.id.university).setText("EPFL")
        top<View>(R.id.working_false).click()
        back()

        back()
        waitUntil { top() is F_Profile }
        assertEquals("Cinema every night", member.title)
        assertEquals("New description", member.profile["description"])
        assertEquals(listOf("Tea or coffee?"), member.profile["questions"])
        assertEquals("2", member.profile["eyes"])
        // Sorted because the test does not fix the order of the saved choices.
        assertEquals(listOf("2", "4"), (member.profile["hobbies"] as List<*>).sortedBy { it.toString() })
        assertEquals("185", member.profile["size"])
        assertEquals("EPFL", member.profile["university"])
        assertEquals("0", member.profile["working"])
        assertTrue(texts(top()!!.requireView()).any { it.contains("New description") })
    }

    /** The system recreates the shell, as after a rotation; the edit screen is found again. */
    private fun recreate() {
        // The helper returns the new activity, so logged is replaced; later lookups would
        // otherwise go through the destroyed one.
        logged = recreate(logged)
        idle()
        // The restored editor is a new instance found again by tag; without this, content() would
        // read the old instance's view.
        edit = frag("Logged_Profile_Edit")
    }

    @Test
    fun editorsKeepTheirFieldWhenTheSystemRecreatesThem() {
        openEdit()
        content().row("about me").click()
        recreate()
        // The editor opened before recreation shows again, still bound to the description field.
        type(top(R.id.edittext), "New description")
        back()
        assertEquals("New description", logged.paramsProfileEdit["description"])
        content().row("catchphrase").click()
        recreate()
        type(top(R.id.edittext), "Cinema every night")
        back()
        assertEquals("Cinema every night", logged.paramsProfileEdit["title"])
        content().row("hobbies").click()
        recreate()
        top<RecyclerView>(R.id.list).item("Music").findViewById<View>(R.id.layout).click()
        back()
        // A pending checkbox choice is stored under an indexed key; here Music becomes hobbies[4].
        assertEquals("4", logged.paramsProfileEdit["hobbies[4]"])
        content().row("03/03/1989").click()
        recreate()
        top<WheelPicker>(R.id.date_years).turn(1990)
        back()
        assertEquals("1990-03-03", logged.paramsProfileEdit["birthdate"])
        content().row("eyes").click()
        recreate()
        top<RecyclerView>(R.id.list).item("Green").findViewById<View>(R.id.layout).click()
        back()
        assertEquals("2", logged.paramsProfileEdit["eyes"])
        content().row("my questions").click()
        recreate()
        type(top(R.id.edittext_1), "Tea or coffee?")
        back()
        // The first question is stored under its own indexed key as well.
        assertEquals("Tea or coffee?", logged.paramsProfileEdit["questions[1]"])

        // The physique group keeps its title and rows, its height wheel its field.
        content().row("physique").click()
        recreate()
        // The group's title survives recreation along with its rows.
        assertEquals("Physique", top<TextView>(R.id.toolbar_title).text.toString())
        top<LinearLayout>(R.id.content).row("height").click()
        recreate()
        top<WheelPicker>(R.id.wheel).turn(185)
        back()
        assertEquals("185", logged.paramsProfileEdit["size"])
    }

    @Test
    fun anEditorKeepsThePendingChoicesOfFieldsWhoseKeysStartLikeIts() {
        openEdit()
        content().row("learning").click()
        top<RecyclerView>(R.id.list).item("Spanish").findViewById<View>(R.id.layout).click()
        back()
        // languages is a prefix of languages_learning, so opening this editor must keep the choice
        // just made for learning.
        content().row("languages").click()
        top<RecyclerView>(R.id.list).item("German").findViewById<View>(R.id.layout).click()
        back()
        // Each row counts its selected choices: one for learning, and two for languages once
        // German is added.
        assertEquals("1", content().row("learning").findViewById<TextView>(R.id.value_number).text.toString())
        assertEquals("2", content().row("languages").findViewById<TextView>(R.id.value_number).text.toString())
        back()
        waitUntil { top() is F_Profile }
        assertEquals(listOf("4"), member.profile["languages_learning"])
        assertEquals(listOf("1", "2"), member.profile["languages"])
    }

    @Test
    fun editorsRules() {
        // Changed on the backend before the editor opens, so the weight wheel built later reads a
        // step of 5.
        backend.state.fields["weight"]!!.getAsJsonObject("attributes").getAsJsonObject("values_setup").getAsJsonObject("both").addProperty("step", 5)
        openEdit()
        // The birthdate is at least 18 years ago: the youngest year stops at today.
        content().row("03/03/1989").click()
        val now = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so m is a month index and m + 1 its month number.
        val (y, m, d) = listOf(now.get(Calendar.YEAR) - 18, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        val years = top<WheelPicker>(R.id.date_years)
        val months = top<WheelPicker>(R.id.date_months)
        val days = top<WheelPicker>(R.id.date_days)
        // The last year offered is the one 18 years back.
        assertEquals(y, years.data.last())
        years.turn(y)
        // In that youngest year, only months up to the current one are listed: m + 1 entries, so
        // index 0 would leave a single month.
        assertEquals(m + 1, months.data.size)
        months.turn(months.data[m])
        // Days stop at today's day of the month, so there are d of them.
        assertEquals(d, days.data.size)
        days.turn(d)
        back()
        // The month is made one-based and both parts are zero-padded, so month index 2 and day 7
        // give -03-07.
        assertEquals("%d-%02d-%02d".format(y, m + 1, d), logged.paramsProfileEdit["birthdate"])

        // Hobbies take at most three choices.
        content().row("hobbies").click()
        val list = top<RecyclerView>(R.id.list)
        listOf("Cooking", "Music", "Travel").forEach { list.item(it).findViewById<View>(R.id.layout).click() }
        // During these three clicks the limit toast shows and the counter reads 3 / 3.
        assertEquals(AumApp.getString(R.string.profile_edit_check_max), lastToast())
        assertEquals("3 / 3", top<TextView>(R.id.toolbar_count).text.toString())
        back()
        // The pending keys are hobbies[] plus three indexed ones.
        assertEquals(setOf("hobbies[]", "hobbies[1]", "hobbies[2]", "hobbies[3]"), logged.paramsProfileEdit.keys.filter { it.startsWith("hobbies") }.toSet())

        // The weight wheel runs from its min to its max by its step.
        content().row("physique").click()
        (top()!!.requireView().findViewById<LinearLayout>(R.id.content)).row("weight").click()
        val wheel = top<WheelPicker>(R.id.wheel)
        // 40 to 150 by 5 gives 23 values, both ends included.
        assertEquals((40..150 step 5).map { it.toString() }, wheel.data)
        assertEquals("kg", top<TextView>(R.id.wheel_unit).text.toString())
    }
}
