package com.zenneto.ui.adapter

import android.view.View
import com.zenneto.data.model.inapp.InappProduct

/**
 * A tap on a product page hands the product to the shop adapter's listener.
 */
class ShopClickListener(private val adapter: Ad_Shop, private val inappProduct: InappProduct) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.mListener.onClick(inappProduct)
    }
}
