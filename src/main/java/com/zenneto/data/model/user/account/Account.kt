/*
 * Holds a user's account as a Realm-stored record built from API JSON. fromJson lets Gson fill the
 * object, including the two ignored holders for the nested objects, then copies their values onto
 * the stored fields and parses the related user through ParserUser. updateSubscription later
 * overwrites the stored subscription field by field, and sex reads through the linked user's
 * summary.
 */
package com.zenneto.data.model.user.account

import com.zenneto.data.model.base.ApiReturnObject
import com.zenneto.data.model.user.User
import com.zenneto.data.parser.ParserUser
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class Account : RealmObject() {
    @PrimaryKey
    private var _id = 0L

    var user: User? = null
    var email: String? =null
    var birthdate: String? =null
    var region_id: String? =null
    var country: String? =null
    var zip: String? =null
    private var promoted_feature: AccountPromotedFeature? = null
    var subscription: AccountSubscription? = null
    var features: AccountFeatures? = null
    var region: String? =null
    var geoloc_event: String? =null

    /**
     * Gson reads this from a top-level "is_confirmed" key; fromJson overwrites it whenever
     * attributes is present.
     */
    @SerializedName("is_confirmed")
    var confirmed = false
    var refuse_geoloc = false
    @Ignore
    private var relationships: RelationShips? = null
    @Ignore
    private var attributes: Attributes? = null
    /**
     * Copies each field onto the stored subscription instead of replacing the reference. A null
     * argument resets it: has_sub becomes false, until and charms 0, the other copied fields null.
     */
    fun updateSubscription(subscription: AccountSubscription?) {
        // Creates an empty subscription first so the safe-call assignments below have a target
        // instead of doing nothing.
        if (this.subscription == null) this.subscription = AccountSubscription()
        this.subscription?.has_sub = subscription?.has_sub ?: false
        this.subscription?.flashes_stock = subscription?.flashes_stock ?: null
        this.subscription?.flashes_extra = subscription?.flashes_extra ?: null
        this.subscription?.code = subscription?.code ?: null
        this.subscription?.name = subscription?.name ?: null
        this.subscription?.until = subscription?.until ?: 0L
        this.subscription?.charms = subscription?.charms ?: 0
        this.subscription?.period = subscription?.period ?: null
    }
    private inner class Attributes {
        val country: String? = null
        val zip: String? = null
        val region: String? = null
        val region_id: String? = null
        val subscription: AccountSubscription? = null
        val promoted_feature: AccountPromotedFeature? = null
        val email: String? = null
        val features: AccountFeatures? = null
        val birthdate: String? = null
        val refuse_geoloc: Boolean = false
        val geoloc_event: String? = null
        val is_confirmed: Boolean = false
    }

    private inner class RelationShips {
        val user: ApiReturnObject? = null
    }

    /**
     * Gives -1 when the Realm object is no longer valid or the user or its summary is missing.
     */
    val sex: Int get() {
        return if (isValid && this.user?.summary != null) this.user?.summary!!.sex!!
        else -1
    }

    fun setPromoted_feature(promoted_feature: AccountPromotedFeature?) {
        this.promoted_feature = promoted_feature
    }

    companion object {
        // The API nests the values under "attributes" and "relationships"; copy them onto the stored fields.
        fun fromJson(json: String): Account {
            val gson = Gson()
            val account = gson.fromJson(json, Account::class.java)
            // Without attributes, the stored fields keep whatever Gson set from top-level keys of
            // the same names.
            if (account.attributes != null) {
                account.email = account.attributes!!.email
                account.birthdate = account.attributes!!.birthdate
                account.country = account.attributes!!.country
                account.zip = account.attributes!!.zip
                account.region_id = account.attributes!!.region_id
                account.subscription = account.attributes!!.subscription
                account.promoted_feature = account.attributes!!.promoted_feature
                account.features = account.attributes!!.features
                // smartphoto is not stored by Realm, so its two flags are copied onto the
                // persisted smartchoice fields.
                if (null != account.features?.smartphoto) {
                    account.features?.smartchoiceUserEnabled =
                        account.features?.smartphoto!!.user_enabled
                    account.features?.smartchoiceUserAvailable =
                        account.features?.smartphoto!!.user_available
                }
                account.region = account.attributes!!.region
                account.geoloc_event = account.attributes!!.geoloc_event
                account.refuse_geoloc = account.attributes!!.refuse_geoloc
                account.confirmed = account.attributes!!.is_confirmed
            }
            // user is replaced only when the relationship carries one; otherwise it stays as Gson
            // left it.
            if (account.relationships?.user != null) {
                account.user = ParserUser.parseUser(account.relationships!!.user!!.data, true)
            }
            return account
        }
    }
}
