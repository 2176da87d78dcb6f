package com.zenneto.data.model.user

import com.zenneto.data.model.base.ApiReturn
import com.zenneto.data.parser.Parser
import com.zenneto.util.LogUtil
import com.google.gson.Gson
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class User : RealmObject() {

	@PrimaryKey
	var id: Long = 0

	var me = false

	@Suppress("unused")
	private var relationships: RelationShips? = null

	@Suppress("unused")
	private var attributes: Attributes? = null

	var summary: UserSummary? = null

	var profile: UserProfile? = null

	var more: UserMore? = null

	/**
	 * Throws when summary is null; gives an empty string when the summary has no cover.
	 */
	val cover: String get() = summary!!.cover ?: ""

	private inner class RelationShips {
		val hashtags: ApiReturn? = null
	}

	private inner class Attributes {
		val basic: UserBasic? = null
		val others: MutableMap<String, Any?>? = null
	}

	inner class UserBasic {
		val id: Long = 0
		val pseudo: String? = null
		val age: Int = 0
		val cover: String? = null
		val sex = 0
		val dead = false
		val in_contact = false
		val is_blocked: Boolean = false
		val online = false
		val city: String? = null
		val count_pics = 0
		val timestamp: Long = 0
	}


	fun getPictures(full: Boolean): ArrayList<String> {
		val pics = ArrayList<String>()

		// The cover is always the first entry. Other pictures equal to the cover are skipped so it
		// is not listed twice. Full size appends "/full", e.g. "abc" becomes "abc/full".
		pics.add(if(full) summary?.cover+"/full" else summary?.cover.toString())

		summary?.let {summary ->
			for (pic in summary.pics) {
				if (pic != summary.cover) pics.add(if(full) "$pic/full" else pic)
			}
		}

		if (pics.size == 0) pics.add("")

		return pics
	}

	companion object {
		fun fromId(id: Long): User {
			// When no stored User has this id, the result is a new User holding only the id.
			val realm = Realm.getDefaultInstance()

			val temp = User()
			temp.id = id

			//If user exist in realm, load it from realm
			val user = fromRealm(realm, temp, false)

			realm.close()

			return user
		}

		fun fromBasic(userBasic: UserBasic?): User {
			val realm = Realm.getDefaultInstance()

			val temp = User()
			temp.id = userBasic!!.id

			//If user exist in realm, load it from realm
			val user = fromRealm(realm, temp, false)

			//Set summary data with UserBasic object
			user.summary = UserSummary(userBasic, user.summary)

			realm.close()

			return user
		}

		fun fromJson(json: String, me: Boolean): User? {

			val realm = Realm.getDefaultInstance()
			try {
				val temp = Gson().fromJson(json, User::class.java)

				//If user exist in realm, load it from realm
				val user = fromRealm(realm, temp, me)

				// Set after fromRealm, so the returned flag always equals the argument.
				user.me = me

				/////////////////////////////
				// Set object for summary and profile
				/////////////////////////////
				user.attributes?.let { att ->
					//Summary data
					att.basic?.let {user.summary = UserSummary(it, user.summary)}

					//Others data
					att.others?.let {
						user.summary?.setOthers(it)

						//Profile data
						user.profile = UserProfile(user.id, it)
					}
				}

				///////////////////////
				// Manage hashtags
				///////////////////////
				user.relationships?.hashtags?.let { apiReturn ->
					user.summary!!.hashtags.clear()
					for (o in apiReturn.data) Parser.parseHashtag(o)?.let { user.summary!!.hashtags.add(it.id) }
				}

				realm.close()

				return user

			} catch (e: Exception) {
				LogUtil.e(e.toString())
			}

			realm.close()

			return null
		}

		/**
		 * Copies only the sections still null on the given user from the stored one with the same
		 * id, so freshly parsed data always wins over stored data.
		 */
		private fun fromRealm(realm: Realm, user: User, me: Boolean): User{
			realm.where(User::class.java).equalTo("id", user.id).findFirst()?.let { userRealm ->
				//If current user, me stay to true
				if (!me) user.me = userRealm.me

				//If no summary, set summary from realm
				if (user.summary == null && userRealm.summary != null) user.summary = userRealm.summary

				//If no profile, set profile from realm
				if (user.profile == null && userRealm.profile != null) user.profile = userRealm.profile

				//If no more, set more from realm
				if (user.more == null && userRealm.more != null) user.more = userRealm.more
			}

			return user
		}

	}
}
