/*
 * Turns a JSON shop response into one flat product list. Gson fills the private attributes with
 * three optional lists: packs, passes and subs. fromJson then passes each product to
 * parseInappProduct, which tags it with a type code (0, 1 or 2 for the three lists) and builds its
 * localized duration label. It appends the lists to inapp in the order packs, passes, subs. The
 * two lookups search only that flat list, so they find products only after fromJson has run.
 */
package com.zenneto.data.model.inapp

import android.content.Context
import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.model.base.BaseApiObject
import com.google.gson.Gson

class Inapp : BaseApiObject() {

    val inapp = ArrayList<InappProduct>()
    private var attributes: Attributes? = null

    /**
     * Index of the first popular product in the flat list, or null if none is popular; the index
     * follows the packs, passes, subs order.
     */
    val popularInappProductIndex: Int?
        get() {
            for ((i, inappProduct) in inapp.withIndex()) {
                if (inappProduct.popular) return i
            }
            return null
        }

    /**
     * Returns the type code of the first product whose id equals sku, or -1 if nothing matches.
     */
    fun getInappProduct(sku: String?): Int {
        for (inappProduct in inapp) {
            if (inappProduct.id == sku) return inappProduct.type
        }
        return -1
    }

    private inner class Attributes {
        val packs: ArrayList<InappProduct>? = null
        val passes: ArrayList<InappProduct>? = null
        val subs: ArrayList<InappProduct>? = null
    }

    companion object {

        fun fromJson(json: String): Inapp {
            val context = AumApp.context
            val data = Gson().fromJson(json, Inapp::class.java)

            // Inside run, this is the list; a null or empty list is skipped and adds nothing.
            data.attributes?.packs?.run {
                if (size > 0) {
                    for (inappProduct in this) parseInappProduct(context, inappProduct, 0)
                    data.inapp.addAll(this)
                }
            }
            data.attributes?.passes?.run {
                if (size > 0) {
                    for (inappProduct in this) parseInappProduct(context, inappProduct, 1)
                    data.inapp.addAll(this)
                }
            }
            data.attributes?.subs?.run {
                if (size > 0) {
                    for (inappProduct in this) parseInappProduct(context, inappProduct, 2)
                    data.inapp.addAll(this)
                }
            }

            return data
        }

        fun parseInappProduct(context: Context, inappProduct: InappProduct, type: Int) {
            inappProduct.type = type
            var durationUnit: Int? = null

            // Units other than days and months leave durationUnit null, so no label is written.
            when (inappProduct.charms?.duration?.unit) {
                "days" -> {
                    // A day count divisible by 7 is shown as one week
                    durationUnit = if (inappProduct.charms?.duration?.value != null && inappProduct.charms?.duration?.value!! % 7 == 0) {
                        // This changes the product in place, so the label below uses 1; for
                        // example, 14 days becomes value 1 with the week plural.
                        inappProduct.charms?.duration?.value = 1
                        R.plurals.week
                    } else {
                        R.plurals.day
                    }
                }
                "months" -> durationUnit = R.plurals.month
            }

            // Inside run, this is the plural resource id chosen above.
            durationUnit?.run {

                // True when the value is null or not 1: 3 months gives the period-with-units
                // string with 3, while a value of 1 gives the plain period string.
                if (inappProduct.charms?.duration?.value?.let { it != 1 } != false) {
                    inappProduct.charms?.durationString = context.getString(
                        R.string.shop_period_with_units,
                        inappProduct.charms?.duration?.value,
                        AumApp.getQuantityString(this, inappProduct.charms?.duration?.value ?: 0)
                    )
                } else {
                    inappProduct.charms?.durationString = context.getString(
                        R.string.shop_period, AumApp.getQuantityString(this, inappProduct.charms?.duration?.value ?: 0)
                    )
                }

            }

        }
    }
}
