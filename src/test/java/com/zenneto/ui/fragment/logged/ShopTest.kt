package com.zenneto.ui.fragment.logged

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.android.vending.billing.InAppBillingService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenneto.AppTest
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.data.model.user.account.Account
import com.zenneto.network.HttpsClient
import com.zenneto.network.callback.AumCallback
import com.zenneto.network.service.S_Application
import com.zenneto.ui.activity.main.Ac_Dispatch
import com.zenneto.ui.activity.main.Ac_Logged
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The shop through the logged shell, against the backend stand-in and the store stand-in, which
 * takes payment only where a test sets it to paid.
 */
@RunWith(RobolectricTestRunner::class)
class ShopTest : AppTest() {

    @Before
    fun unpaidStore() = InAppBillingService.reset()

    @After
    fun storeBackToUnpaid() = InAppBillingService.reset()

    /** The logged shell, opened from the launcher with the stored credential, the application data stored as the start-up service stores it. */
    private fun shell(email: String): Ac_Logged {
        prefs.edit().putBoolean("Pref_Video_Launch", true).commit()
        logIn(email)
        AumCallback.ApplicationCallback.onResponse(HttpsClient.getInstance().createApiService(S_Application::class.java).getApplication().execute())
        val launcher = AumApp.context.packageManager.getLaunchIntentForPackage(AumApp.context.packageName)!!
        val dispatch = Robolectric.buildActivity(Ac_Dispatch::class.java, launcher).setup().get()
        waitUntil { shadowOf(dispatch).peekNextStartedActivity() != null }
        return Robolectric.buildActivity(Ac_Logged::class.java, shadowOf(dispatch).nextStartedActivity).setup().get()
    }

    private fun Ac_Logged.visible(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isVisible }

    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun pager(shop: Fragment) = shop.requireView().findViewById<ViewPager>(R.id.shop_pager)

    /** The explanation screen of a first visit goes back to the shop; the shop once its catalogue shows. */
    private fun throughWhyToCatalogue(logged: Ac_Logged, from402: Boolean): Fragment {
        waitUntil { logged.visible("Minor_ShopWhy") != null }
        val why = logged.visible("Minor_ShopWhy")!!.requireView()
        assertEquals(6, why.findViewById<ViewPager>(R.id.shop_why_pager).adapter!!.count)
        assertEquals(if (from402) View.VISIBLE else View.GONE, why.findViewById<View>(R.id.shop_why_error).visibility)
        why.findViewById<View>(R.id.shop).performClick()
        waitUntil { logged.visible("Shop")?.let { pager(it).childCount == 5 } == true }
        return logged.visible("Shop")!!
    }

    /** Taps the catalogue page showing this text (the product's name, or a pack's charms). */
    private fun buy(shop: Fragment, text: String) {
        val pages = pager(shop)
        (0 until pages.childCount).map { pages.getChildAt(it) }.single { text in texts(it) }.findViewById<View>(R.id.layout).performClick()
    }

    private fun account() = Realm.getDefaultInstance().use { it.where(Account::class.java).findFirst()!! }

    @Test
    fun unpaidStoreShowsTheCatalogueAndSellsNothing() {
        val logged = shell("david@example.test")
        logged.toShop(false)
        val shop = throughWhyToCatalogue(logged, false)
        val pages = pager(shop)
        // Packs, the pass and the subscriptions, at the store's prices; the popular one comes first.
        assertEquals(listOf("14,97", "19,98", "4,99", "9,98", "9,99"), (0 until 5).map { pages.getChildAt(it).findViewById<TextView>(R.id.item_shop_price).text.toString() }.sorted())
        assertEquals(1, pages.currentItem)

        buy(shop, "sub_month")
        shadowOf(Looper.getMainLooper()).idle()
        shop.requireView().findViewById<View>(R.id.shop_restore).performClick()
        waitUntil { lastToast() == AumApp.getString(R.string.no_purchase) }
        assertEquals(emptyMap<String, Long>(), backend.state.orders)
        assertEquals(false, backend.state.members[112]!!.sub.active)
        assertEquals(false, account().subscription!!.has_sub)
    }

    @Test
    fun subscriptionBoughtAfterA402ReachesTheAccountAndGoesBack() {
        InAppBillingService.setPaid(true)
        val logged = shell("david@example.test")
        logged.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.bottom_navigation_threads
        val shop = throughWhyToCatalogue(logged, true)

        buy(shop, "sub_month")
        waitUntil { account().subscription?.has_sub == true }
        assertEquals("sub_month", account().subscription!!.code)
        assertEquals(112L, backend.state.orders.values.single())
        assertEquals("sub_month", backend.state.members[112]!!.sub.code)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("Thank you for your purchase!", lastToast())
        // Opened by the 402, the shop gives way to the screen that needed the subscription.
        waitUntil { logged.visible("Logged_Threads") != null }
    }
}
