package com.zenneto.util.shop.inapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.vending.billing.InAppBillingService
import org.json.JSONException

/**
 * Talks to the store's in-app billing service: setup, inventory (owned purchases and product
 * details), purchase history, the purchase flow and consumption. Listeners are called on the main
 * thread. The purchase flow ends in the activity's onActivityResult, which must pass the result to
 * handleActivityResult.
 */
@Suppress("UNUSED_PARAMETER")
class IabHelper(context: Context) {

    private val mHandler = Handler(Looper.getMainLooper())

    private var mSetupDone = false
    private var mDisposed = false

    // The purchase flow waiting for its activity result.
    private var mRequestCode = 0
    private var mPurchasingItemType: String? = null
    private var mPurchaseListener: OnIabPurchaseFinishedListener? = null

    interface OnIabSetupFinishedListener {
        fun onIabSetupFinished(result: IabResult)
    }

    interface QueryInventoryFinishedListener {
        fun onQueryInventoryFinished(result: IabResult, inventory: Inventory?)
    }

    interface OnGetPurchaseHistoryFinishedListener {
        fun onGetPurchaseHistoryFinished(list: ArrayList<String>?, result: IabResult)
    }

    interface OnIabPurchaseFinishedListener {
        fun onIabPurchaseFinished(result: IabResult, purchase: Purchase?)
    }

    interface OnConsumeFinishedListener {
        fun onConsumeFinished(purchase: Purchase, result: IabResult)
    }

    fun startSetup(listener: OnIabSetupFinishedListener) {
        check(!mDisposed) { "IabHelper was disposed of." }
        val response = InAppBillingService.isBillingSupported(ITEM_TYPE_INAPP)
        mSetupDone = response == BILLING_RESPONSE_RESULT_OK
        post {
            listener.onIabSetupFinished(if (mSetupDone) IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                else IabResult(response, "Error checking for billing support."))
        }
    }

    /**
     * Owned purchases of both types, plus (with querySkuDetails) the details of the owned products
     * and of the extra SKUs given.
     */
    fun queryInventoryAsync(querySkuDetails: Boolean, moreItemSkus: List<String>?, moreSubsSkus: List<String>?, listener: QueryInventoryFinishedListener) {
        checkSetupDone("queryInventory")
        post {
            val inventory = Inventory()
            try {
                for ((itemType, moreSkus) in listOf(ITEM_TYPE_INAPP to moreItemSkus, ITEM_TYPE_SUBS to moreSubsSkus)) {
                    for (purchase in InAppBillingService.getPurchases(itemType))
                        inventory.addPurchase(Purchase(itemType, purchase[0], purchase[1]))

                    if (querySkuDetails) {
                        val skus = (inventory.getAllOwnedSkus(itemType) + (moreSkus ?: emptyList())).distinct()
                        for (json in InAppBillingService.getSkuDetails(itemType, skus))
                            inventory.addSkuDetails(SkuDetails(json))
                    }
                }
            } catch (e: JSONException) {
                listener.onQueryInventoryFinished(IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory."), null)
                return@post
            }
            listener.onQueryInventoryFinished(IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory)
        }
    }

    /**
     * The SKUs of both types ever bought on this account, consumed or not.
     */
    fun getPurchaseHistory(listener: OnGetPurchaseHistoryFinishedListener) {
        checkSetupDone("getPurchaseHistory")
        post {
            val skus = ArrayList<String>()
            skus.addAll(InAppBillingService.getPurchaseHistory(ITEM_TYPE_INAPP))
            skus.addAll(InAppBillingService.getPurchaseHistory(ITEM_TYPE_SUBS))
            listener.onGetPurchaseHistoryFinished(skus, IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase history refresh successful."))
        }
    }

    /**
     * Opens the store's payment for sku. The answer comes back to act.onActivityResult with
     * requestCode; extras may carry the obfuscated "accountId" the purchase is made for. oldSkus
     * (a subscription being replaced) is not offered by this store.
     */
    fun launchPurchaseFlow(act: Activity, sku: String?, itemType: String, oldSkus: List<String>?, requestCode: Int,
                           listener: OnIabPurchaseFinishedListener, extraData: String, extras: Bundle?) {
        checkSetupDone("launchPurchaseFlow")
        mRequestCode = requestCode
        mPurchasingItemType = itemType
        mPurchaseListener = listener
        InAppBillingService.buy(act, requestCode, sku, itemType, extraData, extras?.getString("accountId"))
    }

    /**
     * Returns true when the result belongs to the purchase flow started here; the listener is then
     * called with the purchase, or with the failure.
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val listener = mPurchaseListener
        if (requestCode != mRequestCode || listener == null) return false
        mPurchaseListener = null
        if (mDisposed) return true

        val response = data?.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK) ?: BILLING_RESPONSE_RESULT_OK
        when {
            data == null -> listener.onIabPurchaseFinished(IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null)
            resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK -> {
                val purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA)
                val signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE)
                val purchase = try {
                    if (purchaseData != null && signature != null) Purchase(mPurchasingItemType!!, purchaseData, signature) else null
                } catch (e: JSONException) {
                    null
                }
                if (purchase == null) listener.onIabPurchaseFinished(IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null)
                else listener.onIabPurchaseFinished(IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase)
            }
            resultCode == Activity.RESULT_OK -> listener.onIabPurchaseFinished(IabResult(response, "Problem purchasing item."), null)
            else -> listener.onIabPurchaseFinished(IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null)
        }
        return true
    }

    /**
     * Only in-app items can be consumed; the store then no longer lists them as owned.
     */
    fun consumeAsync(purchase: Purchase, listener: OnConsumeFinishedListener) {
        checkSetupDone("consume")
        post {
            val result = if (purchase.itemType != ITEM_TYPE_INAPP) {
                IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '${purchase.itemType}' can't be consumed.")
            } else {
                val response = InAppBillingService.consume(purchase.token)
                if (response == BILLING_RESPONSE_RESULT_OK) IabResult(response, "Successful consume of sku ${purchase.sku}")
                else IabResult(response, "Error consuming sku ${purchase.sku}")
            }
            listener.onConsumeFinished(purchase, result)
        }
    }

    /**
     * After this no listener of this helper is called any more.
     */
    fun disposeWhenFinished() {
        mDisposed = true
        mSetupDone = false
        mPurchaseListener = null
    }

    private fun checkSetupDone(operation: String) {
        check(mSetupDone) { "IAB helper is not set up. Can't perform operation: $operation" }
    }

    private fun post(block: () -> Unit) {
        mHandler.post { if (!mDisposed) block() }
    }

    companion object {
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val IABHELPER_BAD_RESPONSE = -1002
        const val IABHELPER_USER_CANCELLED = -1005
        const val IABHELPER_INVALID_CONSUMPTION = -1010

        const val ITEM_TYPE_INAPP = "inapp"
        const val ITEM_TYPE_SUBS = "subs"

        // Keys of the store's answer to the purchase flow.
        const val RESPONSE_CODE = "RESPONSE_CODE"
        const val RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA"
        const val RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE"

        /**
         * Readable text of a store response code or of one of this helper's own (negative) codes.
         */
        fun getResponseDesc(code: Int): String = when (code) {
            0 -> "OK"
            1 -> "User canceled"
            2 -> "Service unavailable"
            3 -> "Billing unavailable"
            4 -> "Item unavailable"
            5 -> "Developer error"
            6 -> "Error"
            7 -> "Item already owned"
            8 -> "Item not owned"
            IABHELPER_BAD_RESPONSE -> "Bad response received"
            IABHELPER_USER_CANCELLED -> "User cancelled"
            IABHELPER_INVALID_CONSUMPTION -> "Invalid consumption attempt"
            else -> "Unknown error ($code)"
        }
    }
}
