/*
 * Realm-stored thread message parsed from an API JSON object whose fields sit under attributes.
 * fromJson copies them into flat fields, and for mail messages turns the text into HTML and back
 * to plain text through fromHtml.
 */
package com.zenneto.data.model.thread

import android.os.Build
import android.text.Html
import android.text.Spanned
import com.zenneto.util.ui.UIUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

/**
 * Message for a thread
 */

open class ThreadMessage : RealmObject() {
	var id: Long = 0

	var from: String? = null
	/**
	 * Actual message to show
	 */
	var content: String? = null
	@SerializedName("type")
	var typeMessage: String? = null

	var date: Long = 0

	var local = false
	var fail = false

	@Suppress("unused")
	private var attributes: Attributes? = null

	private inner class Attributes {
		val from: String? = null
		val content: String? = null
		val type: String? = null
		val date: Long = 0
	}

	companion object {
		/**
		 * Create a Thread message object from json
		 * @param json json to parser
		 * @return a thread message
		 */
		fun fromJson(json: String) : ThreadMessage {
			val threadMessage = Gson().fromJson(json, ThreadMessage::class.java)
			threadMessage.from = threadMessage.attributes?.from
			// Requires attributes in the JSON; the non-null assertion throws otherwise.
			threadMessage.typeMessage = threadMessage.attributes!!.type

			var content = threadMessage.attributes!!.content
			if (threadMessage.typeMessage == "mail")  //manage html content for mail
				// A mail body with a newline between two lines becomes two lines joined by <br />,
				// and toString returns the rendered text without styling spans.
				content = fromHtml((UIUtils.toCapSentence(content)!!).replace("\n".toRegex(), "<br />")).toString()
			threadMessage.content = content

			threadMessage.date = threadMessage.attributes!!.date
			return threadMessage
		}

		@Suppress("DEPRECATION")
		fun fromHtml(html: String): Spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
		} else {
			Html.fromHtml(html)
		}
	}
}
