/*
 * Realm-stored chat thread parsed from an API JSON object. Gson fills the id and the nested
 * attributes and relationships holders, and fromJson copies them into flat stored fields and
 * resolves the user through ParserUser. It then reads any stored Thread with the same id from the
 * default Realm and carries over its messages and nextUrl.
 */
package com.zenneto.data.model.thread

import com.zenneto.data.model.base.ApiReturnObject
import com.zenneto.data.model.user.User
import com.zenneto.data.parser.ParserUser
import com.google.gson.Gson
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

/**
 * Thread model
 */

open class Thread(private var local: Boolean = false) : RealmObject() {
	@PrimaryKey
	var id: Long = 0
		@Suppress("unused")
		private set

	var title: String? = null

	var status: String? = null

	/**
	 * Remote status for thread state
	 */
	var remote_status: String? = null

	var timestamp: Long = 0

	var user: User? = null

	var nextUrl: String? = null

	/**
	 * List of ThreadMessage for this Thread
	 */
	val messages = RealmList<ThreadMessage>()

	@Ignore
	@Suppress("unused")
	private var attributes: Attributes? = null

	@Ignore
	@Suppress("unused")
	private var relationships: RelationShips? = null

	private inner class Attributes {
		val title: String? = null
		val status: String? = null
		val timestamp: Long = 0
	}

	private inner class RelationShips {
		val user: ApiReturnObject? = null
	}

	companion object {
		/**
		 * Create a Thread object from json
		 * @param json json to parser
		 * @return a thread
		 */
		fun fromJson(json: String): Thread {
			// Gson sets id here through reflection despite the private setter; the other fields
			// are filled below.
			val thread = Gson().fromJson(json, Thread::class.java)
			thread.title = thread.attributes?.title
			thread.status = thread.attributes?.status
			// If the JSON has no attributes, timestamp stays 0.
			thread.timestamp = thread.attributes?.timestamp ?: 0
			thread.user = ParserUser.parseUser(thread.relationships?.user?.data)

			//Keep local messages
			Realm.getDefaultInstance().use{ realm ->
				realm.where(Thread::class.java).equalTo("id", thread.id).findFirst()?.let {
					// copyFromRealm gives detached copies, so the returned thread can still hold
					// them once the Realm closes at the end of use.
					if (it.messages.size > 0) thread.messages.addAll(realm.copyFromRealm(it.messages))
					thread.nextUrl = it.nextUrl
				}
			}

			return thread
		}
	}
}
