/*
 * Checks whether the stored account's subscription is close to lapsing and, if so, sends the
 * device's auto-renewing Google Play subscription receipts to the server so it can update that
 * subscription. checkSub reads the first Account from Realm, builds the API and inventory
 * callbacks, then starts the billing helper. A successful setup queries the inventory, and its
 * listener stores the result and sends the first auto-renewing subscription. Each server reply
 * updates the account in Realm, may record a purchase event, and drops that purchase from the
 * local inventory, which sends the next one, so receipts go out one at a time.
 */
package com.zenneto.util.shop

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.zenneto.AumApp
import com.zenneto.data.model.base.ApiReturn
import com.zenneto.data.model.user.account.Account
import com.zenneto.network.HttpsClient
import com.zenneto.network.callback.base.BaseCallback
import com.zenneto.network.service.S_Purchase
import com.zenneto.ui.activity.main.Ac_Logged
import com.zenneto.util.CrashlyticsUtil
import com.zenneto.util.LogUtil
import com.zenneto.util.Utils
import com.zenneto.util.realm.AumModule
import com.zenneto.util.shop.inapp.IabHelper
import com.zenneto.util.shop.inapp.IabResult
import com.zenneto.util.shop.inapp.Inventory
import com.zenneto.util.shop.inapp.Purchase
import com.zenneto.util.shop.inapp.SkuDetails

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentUtils {

    private var iabSetup = false
    private var mRefreshingInventory = false
    /**
     * SKU of the purchase last sent, which is how the reply callback finds which purchase in
     * mInventory it answers; it is overwritten on each send.
     */
    internal var mSendSku: String? = null
    internal var mInventory: Inventory? = null
    internal var mAccount: Account? = null

    lateinit var mActivity: Ac_Logged
    private lateinit var sendPurchaseCallback: BaseCallback<ApiReturn>
    private lateinit var getInventoryListener: IabHelper.QueryInventoryFinishedListener

    fun checkSub(activity: Ac_Logged) {
        mActivity = activity
        mAccount = mActivity.realm.where(Account::class.java).findFirst()

        // Returns when there is no subscription, no end time, or an end time of 0.
        if (mAccount?.subscription == null || mAccount?.subscription?.until == null || (mAccount?.subscription != null && mAccount?.subscription?.until == 0L)) return

        // until is in seconds, so the check passes from one hour before expiry onward: with until
        // = 1,000,000 and now = 999,000, 996,400 <= 999,000 passes.
        if (mAccount?.subscription?.until!! - 3600 <= System.currentTimeMillis() / 1000) {
            // Both callback builders must run before initHelper, because setup completion reaches
            // refreshInventory and sendPurchaseInfo, which use these lateinit fields.
            initCallbacks()
            initHelperCallbacks()
            initHelper()
        }
    }

    //initialize the api calls callbacks
    private fun initCallbacks() {
        val c = object : Callback<ApiReturn> {
            override fun onResponse(call: Call<ApiReturn>, response: Response<ApiReturn>) {
                if (!response.isSuccessful || response.body() == null) {
                    if (response.headers().get("X-Aum-Error-Reason") != null) {
                        val reason = response.headers().get("X-Aum-Error-Reason")

                        // Without a tracked purchase for mSendSku there is nothing to consume.
                        if (mInventory?.getPurchase(mSendSku) == null) return
                        LogUtil.i(reason.toString())
                        CrashlyticsUtil.logException(reason.toString())

                        when (reason) {
                            "item_already_processed", "purchase_use_by_other" -> mInventory?.getPurchase(mSendSku)?.let { consumePurchase(it) }
                        }
                    }
                    return
                }

                var initValue: Long? = null
                mAccount?.let {
                    if (response.body()!!.meta != null) {
                        // The end time is captured before the update so a change can be detected
                        // below.
                        initValue = it.subscription?.until
                        mActivity.realm.executeTransaction { realm ->
                            mAccount?.updateSubscription(response.body()?.meta?.subscription)
                            AumModule.copyToRealmOrUpdate(realm, mAccount)
                        }
                    }
                }

                val purchase = mInventory?.getPurchase(mSendSku)
                purchase?.let { purchase ->
                    val details = mInventory?.getSkuDetails(purchase.sku)
                    // The event is sent only when the server reply actually changed the end time
                    // and SKU details are known.
                    if (mAccount?.subscription?.until != null && initValue != mAccount?.subscription?.until && details != null) {
                        Adjust.trackEvent(AdjustEvent("3lfzqh"))
                        // The price is priceAmountMicros divided by SkuDetails.priceMicroToNormal.
                        Utils.sendPurchaseEvent("oi7x1q", "" + purchase.sku + "_" + purchase.orderId, details.priceAmountMicros.toDouble() / SkuDetails.priceMicroToNormal.toDouble(), details.priceCurrencyCode)
                    }

                    consumePurchase(purchase)
                }
            }

            override fun onFailure(call: Call<ApiReturn>, t: Throwable) {
            }
        }

        sendPurchaseCallback = BaseCallback(mActivity, c)
    }

    /**
     * builds the listener receiving the googlePlay inventory
     */
    private fun initHelperCallbacks() {
        getInventoryListener = object : IabHelper.QueryInventoryFinishedListener {
            override fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?) {
                // The flag is cleared before the failure check so a later refreshInventory is not
                // blocked.
                mRefreshingInventory = false

                if (result.isFailure) {
                    LogUtil.i("Failed to query inventory: $result")

                    return
                }

                mInventory = inventory
                checkInventory()
            }
        }
    }

    /**
     * initialize the googlePlay api
     */
    private fun initHelper() {
        LogUtil.d("Creating IAB helper.")
        mActivity.shopHelper = IabHelper(AumApp.context)
        LogUtil.d("Starting setup.")
        mActivity.shopHelper?.startSetup(object : IabHelper.OnIabSetupFinishedListener {
            override fun onIabSetupFinished(result: IabResult) {
                LogUtil.d("Setup finished.")

                if (!result.isSuccess) {
                    LogUtil.e("Problem setting up in-app billing: $result")
                    return
                }

                iabSetup = true
                refreshInventory()

                LogUtil.d("Setup successful.")
            }
        })
    }

    /**
     * query the googlePlay inventory
     */
    private fun refreshInventory() {
        // Skips the query until setup has succeeded, and while a query is still running.
        if (!iabSetup || mRefreshingInventory) {
            return
        }
        mRefreshingInventory = true

        if (mActivity.shopHelper != null) {
            try {
                mActivity.shopHelper?.queryInventoryAsync(true, null, null, getInventoryListener)
            } catch (e: Exception) {
                e.printStackTrace()
                // The flag is reset on an exception or a missing helper, because the listener that
                // normally clears it will not run.
                mRefreshingInventory = false
            }

        } else {
            mRefreshingInventory = false
        }
    }

    /**
     * send the first auto-renewing subscription of the inventory to the server
     */
    private fun checkInventory() {
        if (mInventory != null) {
            val purchases = mInventory!!.allPurchases
            for (p in purchases) {
                // Only the first match is sent; the rest follow one by one through consumePurchase
                // after each reply.
                if (p.itemType == "subs" && p.isAutoRenewing) { //a sub
                    sendPurchaseInfo(p)
                    return
                }
            }
        }
    }

    /**
     * send purchase info to server
     */
    private fun sendPurchaseInfo(purchase: Purchase) {
        mSendSku = purchase.sku
        val map = HashMap<String, String>()
        // The receipt JSON and its signature are sent as they are for the server to check.
        map["purchaseData"] = purchase.originalJson
        map["signature"] = purchase.signature

        val call = HttpsClient.getInstance()!!.createApiService<S_Purchase>(S_Purchase::class.java).sendPurchase(map)
        call.enqueue(sendPurchaseCallback)
    }

    /**
     * Only affects the local inventory copy: erasing the SKU and rescanning sends the next
     * auto-renewing subscription, or stops when none remain. Non-subscription purchases are left
     * alone.
     */
    fun consumePurchase(purchase: Purchase) {
        if (purchase.itemType == "subs") {
            mInventory?.erasePurchase(purchase.sku)
            checkInventory()
        }
    }
}
