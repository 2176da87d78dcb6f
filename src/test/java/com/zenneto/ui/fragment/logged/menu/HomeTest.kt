/*
 * Tests the home tab of the logged shell on a screen 2000 dp tall, so more of its list lays out at
 * once. Each test signs in, takes the home fragment by tag and waits on the texts it shows. Cards
 * are found among the list's laid-out children, and the local list's paging is read straight from
 * Realm.
 */
package com.zenneto.ui.fragment.logged.menu

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zenneto.R
import com.zenneto.data.model.user.other.Users_List
import com.zenneto.data.model.util.Util_Timer
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.ui.activity.main.LoggedTest
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home tab: its cells, the account cache, charms from the cards, the confirm banner, paging. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class HomeTest : LoggedTest() {

    private fun Ac_Logged.home() = screen<F_Home>("Logged_Home")

    /** The user card showing [pseudo]. */
    private fun card(home: Fragment, pseudo: String): View {
        // Only children already laid out are searched, so the wait for the text comes first.
        waitUntil { pseudo in home.texts() }
        return home.requireView().findViewById<RecyclerView>(R.id.home_list).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { pseudo in texts(it) }
        }
    }

    /**
     * Counts the users of the Users_List record with id LocalProduct_Inf, or 0 when there is none;
     * use closes the Realm instance.
     */
    private fun inf() = Realm.getDefaultInstance().use { it.where(Users_List::class.java).equalTo("id", "LocalProduct_Inf").findFirst()?.users?.size ?: 0 }

    @Test
    fun theCellsShowTheAccountAndOpenTheirScreens() {
        val shell = open("bruno@example.test")
        val home = shell.home()
        // Counters, charms left, the near-me event (Alice lives in Paris too), the women near him and
        // the lab's article: each cell has its own answer.
        waitUntil { home.texts().containsAll(listOf("Visits", "5 charms left", "1 members less than 10 km away", "Women near you", "Alice", "Inès", "Ten ideas for a first date")) }
        // Each cell is clicked by its shown text.
        shell.opens("Logged_Users_List", "Logged_Home") { click(home.requireView(), "Visits") }
        shell.opens("Logged_Search_No_Filter", "Logged_Home") { click(home.requireView(), "1 members less than 10 km away") }
        shell.opens("Minor_Webview", "Logged_Home") { click(home.requireView(), "Ten ideas for a first date") }
        // A card's own tap opens the other member's profile.
        shell.opens("Logged_Profile_Other", "Logged_Home") { card(home, "Inès").performClick() }
        // Alice keeps him in her basket: her card opens the thread.
        shell.opens("Logged_Thread", "Logged_Home") { card(home, "Alice").findViewById<View>(R.id.item_thread).performClick() }
        // The recent item of the menu leads to a users list too.
        shell.opens("Logged_Users_List", "Logged_Home") { shadowOf(shell).clickMenuItem(R.id.menu_recent) }
    }

    @Test
    fun womenSeeTheSelectionsAndMoreLocalProfiles() {
        val shell = open("alice@example.test")
        val home = shell.home()
        waitUntil { "See more" in home.texts() }
        assertTrue(home.texts().containsAll(listOf("Men near you", "Bruno")))
        // A woman's home shows no charm counter.
        assertFalse(home.texts().any { it.endsWith("charms left") })
        waitUntil { home.requireView().findViewById<View>(R.id.home_autopromo_viewpager)?.isShown == true }
        shell.opens("Logged_Users_List", "Logged_Home") { click(home.requireView(), "See more") }
    }

    @Test
    fun theAccountIsAskedAgainOnlyOnceItsCacheIsStale() {
        val shell = open("bruno@example.test")
        val home = shell.home()
        waitUntil { "5 charms left" in home.texts() }
        // Changed only on the backend; the screen can show it only once the account is asked for
        // again.
        backend.state.members[111]!!.sub.stock = 2
        shell.tab(R.id.bottom_navigation_news)
        shell.tab(R.id.bottom_navigation_home)
        idle(1000)
        // While the cache is still fresh, tab switches keep the old stock.
        assertTrue("5 charms left" in home.texts())
        // Five minutes on, the cache is stale.
        Realm.getDefaultInstance().use { r -> r.executeTransaction { it.copyToRealmOrUpdate(Util_Timer("Account", 0)) } }
        shell.tab(R.id.bottom_navigation_news)
        shell.tab(R.id.bottom_navigation_home)
        // Once the cached account is stale, returning to the tab asks for it again and shows the
        // new stock.
        waitUntil { "2 charms left" in home.texts() }
    }

    @Test
    fun aCharmFromACardLowersTheStock() {
        val shell = open("bruno@example.test")
        val home = shell.home()
        card(home, "Inès").findViewById<View>(R.id.item_charm).performClick()
        waitUntil { "4 charms left" in home.texts() }
        assertEquals("Your charm was sent to Inès", lastToast())
        // Inès is member 105; the charm is recorded from 111 to her.
        assertTrue(backend.state.charms.any { it.from == 111L && it.to == 105L })
    }

    @Test
    fun theConfirmBannerResendsTheMail() {
        // Set before sign-in, so the account arrives unconfirmed and the banner shows.
        backend.state.members[112]!!.confirmed = false
        val shell = open("david@example.test")
        val banner = shell.home().requireView().findViewById<View>(R.id.comfirm_account)
        waitUntil { banner.isShown }
        banner.performClick()
        val confirm = shell.screen<Fragment>("Minor_ConfirmAccount")
        // The confirm screen hides the bottom navigation.
        assertFalse(shell.findViewById<View>(R.id.bottom_navigation).isShown)
        confirm.requireView().findViewById<View>(R.id.confirm_account_resend).performClick()
        waitUntil { lastToast() == "A confirmation e-mail was sent to david@example.test" }
    }

    @Test
    fun theLowerListPagesForMen() {
        addMembers(30)
        val shell = open("bruno@example.test")
        val list = shell.home().requireView().findViewById<RecyclerView>(R.id.home_list)
        // The first page has arrived once 20 or more users are stored.
        waitUntil { inf() >= 20 }
        // The other cells' answers redraw the list, which asks for the next page again if it is still coming.
        waitForAnswers()
        toEnd(list)
        // 35 women: 6 above, then pages of 20 and 9 below, each shown after the ones before.
        waitUntil { inf() == 29 }
        // Stored users reach 20 + 9 = 29 first; the list must then hold 6 + 20 + 9 = 35 items of
        // view types 10 to 12.
        waitUntil { (0 until list.adapter!!.itemCount).count { list.adapter!!.getItemViewType(it) in 10..12 } == 35 }
    }
}
