package com.zenneto.util.shop.inapp

import org.json.JSONException
import org.json.JSONObject

/**
 * One purchase as the store returned it. originalJson and signature are sent unchanged to the
 * server, which checks them.
 */
class Purchase @Throws(JSONException::class) constructor(val itemType: String, val originalJson: String, val signature: String) {
    val orderId: String
    val sku: String
    // Identifies the purchase to the store when it is consumed.
    val token: String
    val isAutoRenewing: Boolean

    init {
        val o = JSONObject(originalJson)
        orderId = o.optString("orderId")
        sku = o.getString("productId")
        token = o.getString("purchaseToken")
        isAutoRenewing = o.optBoolean("autoRenewing")
    }

    override fun toString(): String {
        return "PurchaseInfo(type:$itemType):$originalJson"
    }
}
