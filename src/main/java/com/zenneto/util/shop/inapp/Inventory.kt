package com.zenneto.util.shop.inapp

/**
 * What the store answered to an inventory query: the products owned, by SKU, and the details of
 * the products asked for.
 */
class Inventory {
    private val mSkuMap = HashMap<String, SkuDetails>()
    private val mPurchaseMap = LinkedHashMap<String, Purchase>()

    fun getSkuDetails(sku: String?): SkuDetails? = sku?.let { mSkuMap[it] }

    fun getPurchase(sku: String?): Purchase? = sku?.let { mPurchaseMap[it] }

    /**
     * Drops the purchase from this inventory only. The store still owns it until it is consumed.
     */
    fun erasePurchase(sku: String?) {
        if (sku != null) mPurchaseMap.remove(sku)
    }

    /** A copy, in the order the store listed them, so erasing while iterating is safe. */
    val allPurchases: List<Purchase>
        get() = ArrayList(mPurchaseMap.values)

    internal fun getAllOwnedSkus(itemType: String): List<String> =
            mPurchaseMap.values.filter { it.itemType == itemType }.map { it.sku }

    internal fun addSkuDetails(d: SkuDetails) {
        mSkuMap[d.sku] = d
    }

    internal fun addPurchase(p: Purchase) {
        mPurchaseMap[p.sku] = p
    }
}
