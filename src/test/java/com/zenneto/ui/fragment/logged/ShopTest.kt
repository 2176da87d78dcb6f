package com.zenneto.ui.fragment.logged

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import backend.now
import com.android.vending.billing.InAppBillingService
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zenneto.AppTest
import com.zenneto.AumApp
import com.zenneto.R
import com.zenneto.data.model.user.account.Account
import com.zenneto.network.APIError
import com.zenneto.network.HttpsClient
import com.zenneto.network.service.S_Purchase
import com.zenneto.ui.activity.main.Ac_Dispatch
import com.zenneto.ui.activity.main.Ac_Launch
import com.zenneto.ui.activity.main.Ac_Logged
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
        storeApplication()
        val launcher = AumApp.context.packageManager.getLaunchIntentForPackage(AumApp.context.packageName)!!
        val dispatch = start(Ac_Dispatch::class.java, launcher).get()
        waitUntil { shadowOf(dispatch).peekNextStartedActivity() != null }
        return start(Ac_Logged::class.java, shadowOf(dispatch).nextStartedActivity).get()
    }

    private fun Ac_Logged.visible(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isVisible }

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

    private fun pointAt(url: String) {
        prefs.edit().putString("Pref_Environment_Value", url).commit()
        HttpsClient.getInstance().cleanApiRetrofit()
    }

    private fun account() = Realm.getDefaultInstance().use { it.where(Account::class.java).findFirst()!! }

    @Test
    fun unpaidStoreShowsTheCatalogueAndSellsNothing() {
        val logged = shell("david@example.test")
        logged.toShop(false)
        val shop = throughWhyToCatalogue(logged, false)
        val pages = pager(shop)
        // Packs, the pass and the subscriptions at the store's prices; the pager opens on the popular one.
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

    /**
     * David's shop, where the 30-charm pack was bought while the server answered an error: the
     * store keeps it, signed and unsent. The app points at the server again.
     */
    private fun shopWithUnsentPack(): Fragment {
        InAppBillingService.setPaid(true)
        val logged = shell("david@example.test")
        logged.toShop(false)
        val shop = throughWhyToCatalogue(logged, false)
        pointAt(backend.baseUrl + "nowhere/")
        buy(shop, "30")
        waitUntil { lastToast() == "Not found" }
        pointAt(backend.baseUrl)
        return shop
    }

    @Test
    fun unsentPackIsRestoredThenConsumedSoItSellsAgain() {
        val shop = shopWithUnsentPack()
        assertEquals(emptyMap<String, Long>(), backend.state.orders)

        val first = pager(shop).adapter
        shop.requireView().findViewById<View>(R.id.shop_restore).performClick()
        waitUntil { account().subscription?.flashes_extra == 30 }
        // Consumed, the pack leaves the store's inventory and the catalogue loads again.
        waitUntil { pager(shop).adapter !== first && pager(shop).childCount == 5 }
        assertEquals(false, ShadowDialog.getLatestDialog().isShowing)
        buy(shop, "30")
        waitUntil { account().subscription?.flashes_extra == 60 }
        assertEquals(60, backend.state.members[112]!!.sub.extra)
        assertEquals(listOf(112L, 112L), backend.state.orders.values.toList())
        assertEquals(false, account().subscription!!.has_sub)
    }

    @Test
    fun purchaseWithAWrongSignatureIsRefused() {
        shopWithUnsentPack()
        val (data, signature) = InAppBillingService.getPurchases("inapp").single()

        // The pack's data made a subscription's: the store's signature is not of that data.
        val forged = hashMapOf("purchaseData" to data.replace("pack_charms_30", "sub_quarter"), "signature" to signature)
        val answer = HttpsClient.getInstance().createApiService(S_Purchase::class.java).sendPurchase(forged).execute()
        assertEquals(400, answer.code())
        assertEquals("The purchase signature is not valid", APIError.getErrorMessage(answer))
        assertEquals(emptyMap<String, Long>(), backend.state.orders)
        assertEquals(false, backend.state.members[112]!!.sub.active)
        assertEquals(0, backend.state.members[112]!!.sub.extra)
    }

    @Test
    fun orderAlreadyUsedByAnotherMemberIsRefused() {
        InAppBillingService.setPaid(true)
        val david = shell("david@example.test")
        david.toShop(false)
        buy(throughWhyToCatalogue(david, false), "sub_month")
        waitUntil { account().subscription?.has_sub == true }
        david.logOut()
        // Signed out once the launch screen is started (the started screens, the store's payment
        // one included, are taken so the next shell gets its own), and his shop's last answers
        // handled, as they are before anyone else signs in.
        waitUntil { shadowOf(david).nextStartedActivity?.component?.className == Ac_Launch::class.java.name }
        waitForAnswers()

        // Another member on the same device: the store still lists the subscription, which the
        // shop sends for him and the server refuses.
        val marc = shell("marc@example.test")
        marc.toShop(false)
        waitUntil { ShadowToast.showedToast("This purchase is used by another account") }
        waitUntil { marc.visible("Shop")?.let { pager(it).childCount == 5 } == true }
        assertEquals(115L, account().user!!.id)
        assertEquals(false, account().subscription!!.has_sub)
        assertEquals(false, backend.state.members[115]!!.sub.active)
        assertEquals(mapOf(backend.state.orders.keys.single() to 112L), backend.state.orders)
    }

    @Test
    fun startUpSendsTheSubscriptionBoughtButNotSent() {
        InAppBillingService.setPaid(true)
        // Bruno's subscription ends in half an hour.
        backend.state.members[111]!!.sub.until = now() + 1800
        val logged = shell("bruno@example.test")
        logged.toShop(false)
        // Still subscribed, he buys the next one: the shop keeps it for the renewal.
        buy(throughWhyToCatalogue(logged, false), "sub_quarter")
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyMap<String, Long>(), backend.state.orders)
        assertEquals("sub_month", account().subscription!!.code)

        shell("bruno@example.test")
        waitUntil { account().subscription?.code == "sub_quarter" }
        assertEquals(111L, backend.state.orders.values.single())
        assertEquals(true, account().subscription!!.isUnlimited())
        assertEquals(backend.state.members[111]!!.sub.until, account().subscription!!.until)
    }

    @Test
    fun catalogueErrorShowsThenRetryLoads() {
        prefs.edit().putBoolean("Pref_Tuto_Shop", true).commit()
        val logged = shell("david@example.test")
        pointAt(backend.baseUrl + "nowhere/")
        logged.toShop(false)
        waitUntil { logged.visible("Shop")?.requireView()?.findViewById<View>(R.id.error_bloc)?.visibility == View.VISIBLE }
        val shop = logged.visible("Shop")!!.requireView()
        assertEquals(AumApp.getString(R.string.shop_error), shop.findViewById<TextView>(R.id.error_text).text.toString())
        assertEquals(View.GONE, shop.findViewById<View>(R.id.loader).visibility)
        waitUntil { lastToast() == "Not found" }

        pointAt(backend.baseUrl)
        shop.findViewById<View>(R.id.retry).performClick()
        waitUntil { pager(logged.visible("Shop")!!).childCount == 5 }
        assertEquals(View.GONE, shop.findViewById<View>(R.id.error_bloc).visibility)
    }
}
