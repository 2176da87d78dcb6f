/*
 * Holds stateless helpers. API timestamps in seconds become date or time text, and a user summary
 * becomes last-connection text. A Bundle round-trips through a Parcel to a Base64 string. Text is
 * cleaned of HTML and accents, a 402 answer is detected, purchases are reported to Adjust, and the
 * age filter is reset from the config stored in Realm.
 */
package com.zenneto.util

import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Parcel
import android.text.Html
import android.util.Base64
import androidx.appcompat.content.res.AppCompatResources
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.adopteunmec.androides.R
import com.zenneto.AumApp
import com.zenneto.data.model.config.ConfigField
import com.zenneto.data.model.user.UserSummary
import com.zenneto.util.realm.ConfigModule
import io.realm.Realm
import retrofit2.Response
import java.text.Normalizer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {

    fun getVectorDrawable(id: Int): Drawable? = AppCompatResources.getDrawable(AumApp.context, id)

    /**
     * API timestamps are in seconds. Today gives the time only, any other day the date only.
     */
    fun timestampToString(timestamp: Long): String {
        // Seconds are multiplied by 1000 into milliseconds, e.g. 90 gives 90000.
        val date = Date(timestamp * 1000)
        val day = SimpleDateFormat("yyyyMMdd", Locale.getDefault())
        // Both dates are compared as yyyyMMdd text in the default time zone, so a timestamp from
        // 23:59 the day before still gets the date form.
        val pattern = if (day.format(date) == day.format(Date())) "HH:mm" else "dd/MM/yyyy"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    fun timestampToDate(timestamp: Long): String =
            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(timestamp * 1000))

    fun timestampToDateHour(timestamp: Long): String =
            SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(timestamp * 1000))

    /**
     * Online now, dead, or the day or time of the last connection.
     */
    fun getLastConnexion(summary: UserSummary?): String = when {
        // dead is checked before online, so a summary with both flags shows the dead text.
        summary == null -> ""
        summary.dead -> AumApp.getString(R.string.last_connexion_dead)
        summary.online -> AumApp.getString(R.string.last_connexion_online)
        else -> AumApp.getString(R.string.last_connexion, timestampToString(summary.timestamp))
    }

    fun serializeBundle(bundle: Bundle): String {
        val parcel = Parcel.obtain()
        try {
            parcel.writeBundle(bundle)
            // NO_WRAP keeps the string on one line, and deserializeBundle decodes it with the same
            // flag.
            return Base64.encodeToString(parcel.marshall(), Base64.NO_WRAP)
        } finally {
            // The finally recycles the parcel even when writing or marshalling throws.
            parcel.recycle()
        }
    }

    fun deserializeBundle(serialized: String): Bundle? {
        val parcel = Parcel.obtain()
        try {
            val bytes = Base64.decode(serialized, Base64.NO_WRAP)
            parcel.unmarshall(bytes, 0, bytes.size)
            // unmarshall leaves the position at the end of the data, so it must go back to 0
            // before readBundle can read anything.
            parcel.setDataPosition(0)
            // The app's class loader lets Parcelable values of app classes be rebuilt.
            return parcel.readBundle(Utils::class.java.classLoader)
        } finally {
            parcel.recycle()
        }
    }

    /**
     * Turns HTML entities and tags into plain text, e.g. "caf&eacute;" gives "café".
     */
    fun decodeHTMLString(html: String): String = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString()

    /**
     * Strips the accents, e.g. "Élodie" gives "Elodie". Case is kept.
     */
    fun getStringWithoutAccent(text: String?): String =
            Normalizer.normalize(text ?: "", Normalizer.Form.NFD).replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")

    /**
     * HTTP 402: the action needs a subscription.
     */
    fun needAbo(response: Response<*>): Boolean = response.code() == 402

    /**
     * A null token sends nothing.
     */
    fun sendPurchaseEvent(eventToken: String?, orderId: String, amount: Double, currency: String) {
        if (eventToken == null) return
        val event = AdjustEvent(eventToken)
        event.setRevenue(amount, currency)
        event.setOrderId(orderId)
        Adjust.trackEvent(event)
    }

    /**
     * Sets the age filter back to the whole range of the config's age field.
     */
    fun resetAgeFilter(sharedPref: SharedPreferences) {
        // use closes the Realm instance when the block ends, even on an exception.
        Realm.getInstance(ConfigModule.getConfiguration()).use { realm ->
            val setup = realm.where(ConfigField::class.java).equalTo("id", "age").findFirst()?.valueSetup
            val editor = sharedPref.edit()
            // With no age field or no valueSetup, both keys are removed rather than left at old
            // bounds.
            if (setup != null) {
                editor.putString("Pref_Filter_age_Min", setup.min.toString())
                editor.putString("Pref_Filter_age_Max", setup.max.toString())
            } else {
                editor.remove("Pref_Filter_age_Min").remove("Pref_Filter_age_Max")
            }
            editor.apply()
        }
    }
}
