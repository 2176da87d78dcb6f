package com.zenneto.util.shop.inapp

import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.util.Utils
import org.json.JSONException
import org.json.JSONObject
import java.util.Currency

class SkuDetails @Throws(JSONException::class) constructor(private val mJson: String) {
  val sku: String
  val type: String
  var price: String
    private set
  // The price you want to charge your user in micro-units of the specified currency.
  // Ex: If this field has a value of 99000000 and priceCurrencyCode is "USD",
  // then the item costs US $ 99.00.
  val priceAmountMicros: Long
  var introductoryPrice: String
    private set
  val priceCurrencyCode: String
  private val title: String
  val nameType: String
  var name: String
    private set
  val priceCurrencySymbol: String
  var priceCurrencyLeft: Boolean
    private set

  init {
    val o = JSONObject(mJson)
    sku = o.optString("productId")
    type = o.optString("type")
    price = o.optString("price")
    priceAmountMicros = o.optLong("price_amount_micros")
    introductoryPrice = o.optString("introductoryPrice")
    priceCurrencyCode = o.optString("price_currency_code")
    title = o.optString("title")
    // The title must contain a space, or indexOf gives -1 and substring throws; the first word
    // becomes nameType, the rest name.
    nameType = title.substring(0, title.indexOf(" "))
    name = title.substring(title.indexOf(" ") + 1, title.length)
    name = Utils.getStringWithoutAccent(name)
    val nameAddd = " (" + AumApp.getString(R.string.app_name_store) + ")"
    // The store suffix and anything after it are cut from name.
    if (name.contains(nameAddd))
      name = name.substring(0, name.indexOf(nameAddd))

    // currencySymbol
    priceCurrencySymbol = Currency.getInstance(priceCurrencyCode).symbol

    // whether the currency symbol comes before the amount in the price
    priceCurrencyLeft = price.indexOf(priceCurrencySymbol) == 0

    // Must run after priceCurrencyLeft is set, because cleaning strips the symbol that check looks
    // for.
    price = cleanPriceString(price)
    introductoryPrice = cleanPriceString(introductoryPrice)
  }

  //remove currency symbol and 'non-breaking space' (\u00A0)
  private fun cleanPriceString(price: String): String {
    return price.replace("\u00A0", "").replace(priceCurrencySymbol, "")
  }

  override fun toString(): String {
    return "SkuDetails:$mJson"
  }

  companion object {
    /**
     * Divisor from micro-units to whole units: 99000000 / 1000000 gives 99.
     */
    val priceMicroToNormal = 1000000
  }

}
