/*
 * Holds one user's summary as a Realm object keyed by user_id. The constructor fills the identity
 * and status fields from a User.UserBasic. When an earlier summary is passed, it also carries over
 * the fields that this record does not supply. setOthers then reads extra fields from a loose key
 * and value map and takes most of the entries it handles out of that map. The nested instagram and
 * cross_infos objects are given this summary's user_id.
 */
package com.zenneto.data.model.user

import com.zenneto.data.model.user.instagram.User_Instagram
import com.zenneto.data.model.user.other.User_CrossInfos
import com.zenneto.util.Utils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UserSummary : RealmObject {

    @PrimaryKey
    var user_id: Long = 0

    var pseudo: String? = null
    var pseudoNormalized: String? = null

    var online: Boolean = false

    var age: Int = 0
    var city: String? = null

    var cover: String? = null
    var count_pics: Int = 0
    var pics: RealmList<String> = RealmList()

    var timestamp: Long = 0

    @SerializedName("is_blocked")
    var blocked: Boolean = false
    var dead: Boolean = false
    var in_contact: Boolean = false

    var title: String? = null
    var points: Long = 0
    var sex: Int = 0
    var can_mail: Boolean = false
    @SerializedName("is_faked")
    var faked: Boolean = false
    var in_basket: Boolean = false
    var hashtags: RealmList<String> = RealmList()

    var instagram: User_Instagram? = null
    var cross_infos: User_CrossInfos? = null

    constructor()

    /**
     * Points, title, can_mail, faked, in_basket, pics, hashtags, instagram and cross_infos are not
     * read from basicJson, so they stay at their defaults unless summary is non-null.
     */
    constructor(basicJson: User.UserBasic, summary: UserSummary?) {
        this.user_id = basicJson.id
        this.pseudo = basicJson.pseudo
        this.pseudoNormalized = Utils.getStringWithoutAccent(basicJson.pseudo.toString())
        this.online = basicJson.online
        this.sex = basicJson.sex
        this.age = basicJson.age
        this.city = basicJson.city
        this.cover = basicJson.cover
        this.timestamp = basicJson.timestamp
        this.count_pics = basicJson.count_pics
        this.dead = basicJson.dead
        this.blocked = basicJson.is_blocked
        this.in_contact = basicJson.in_contact
        if (summary != null) {
            this.points = summary.points
            this.title = summary.title
            this.can_mail = summary.can_mail
            this.faked = summary.faked
            this.in_basket = summary.in_basket
            // Clearing and then adding element by element keeps this object's own RealmList
            // instances and does not point them at the other summary's lists.
            this.pics.clear()
            this.pics.addAll(summary.pics)
            this.hashtags.clear()
            this.hashtags.addAll(summary.hashtags)
            this.instagram = summary.instagram
            this.cross_infos = summary.cross_infos
        }
    }

    /**
     * others must not be null, because it is dereferenced with !!. Each value is serialized again
     * with Gson and parsed into the target field's type. Keys that are not listed fall through
     * untouched and stay in the map.
     */
    fun setOthers(others: MutableMap<String, Any?>?) {

        // An explicit iterator lets the handled entries be removed from the caller's map during
        // the loop. Removing them through the map itself while iterating would typically throw
        // ConcurrentModificationException.
        val each = others!!.iterator()
        while (each.hasNext()) {
            val (key, value) = each.next()
            val jsonValue = Gson().toJson(value)

            when (key) {
                "is_faked" -> {
                    this.faked = Gson().fromJson(jsonValue, Boolean::class.java)
                    each.remove()
                }
                "points" -> {
                    this.points = Gson().fromJson(jsonValue, Long::class.java)
                    each.remove()
                }
                "in_basket" -> {
                    this.in_basket = Gson().fromJson(jsonValue, Boolean::class.java)
                    each.remove()
                }
                "can_mail" -> {
                    this.can_mail = Gson().fromJson(jsonValue, Boolean::class.java)
                    each.remove()
                }
                "instagram" -> {
                    this.instagram = Gson().fromJson(jsonValue, User_Instagram::class.java)
                    // The nested object gets this summary's user_id. A link whose connected flag
                    // is false is discarded, which leaves instagram null.
                    if (this.instagram != null) {
                        this.instagram!!.user_id = this.user_id
                        if (!this.instagram!!.connected)
                            this.instagram = null
                    }
                    each.remove()
                }
                "cross_infos" -> {
                    this.cross_infos = Gson().fromJson(jsonValue, User_CrossInfos::class.java)
                    if (this.cross_infos != null) {
                        this.cross_infos!!.setUser_id(this.user_id)
                        // A count of 0 or below drops the object, so count 0 leaves cross_infos
                        // null, while count 1 keeps it.
                        if (this.cross_infos!!.count <= 0)
                           this.cross_infos = null
                    }
                    each.remove()
                }
                "pics" -> {
                    // The incoming array replaces the whole pics list instead of being appended to
                    // it.
                    val pics = Gson().fromJson(jsonValue, Array<String>::class.java)
                    this.pics.clear()
                    this.pics.addAll(pics)
                    each.remove()
                }
                "title" -> {
                    this.title = Gson().fromJson(jsonValue, String::class.java)
                }
                else -> {

                }
            }
        }
    }

}
