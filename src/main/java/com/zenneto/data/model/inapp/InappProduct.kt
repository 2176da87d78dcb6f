/*
 * Holds one shop product as parsed by Gson; type and charms.durationString are filled later by
 * Inapp.parseInappProduct, while skuDetails and isIntroductoryPriceEligible are left for later
 * assignment.
 */
package com.zenneto.data.model.inapp

import com.zenneto.util.shop.inapp.SkuDetails

class InappProduct {

    val id: String? = null
    val popular: Boolean = false
    /**
     * 0, 1 or 2 according to the source list.
     */
    var type: Int = 0
    val charms: Charms? = null

    var skuDetails: SkuDetails? = null

    var isIntroductoryPriceEligible: Boolean = false

    inner class Duration {
        val unit: String? = null
        var value: Int? = null
    }

    inner class Charms {

        val count: Int = 0
        val duration: Duration? = null
        var durationString: String? = null
    }

    companion object
}
