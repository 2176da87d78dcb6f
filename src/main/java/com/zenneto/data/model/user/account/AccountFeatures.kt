/*
 * Stores an account's feature flags in Realm; smartphoto is filled by Gson but not stored, so
 * Account.fromJson copies its flags onto the two smartchoice fields.
 */
package com.zenneto.data.model.user.account

import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

open class AccountFeatures : RealmObject() {

    @PrimaryKey
    private var id = 0L
    var ninja = false
        private set
    var loop = false
        private set

    @Ignore
    var smartphoto: Smartchoice? = null
        private set
    var smartchoiceUserEnabled = false
    var smartchoiceUserAvailable = false

    private var must_vote: String? = null

    /**
     * null gives -1, "true" gives 1, any other string such as "false" gives 0.
     */
    val mustVote: Int
        get() = if (must_vote == null) -1 else if (must_vote == "true") 1 else 0

    inner class Smartchoice {
        val user_enabled = false
        val user_available = false
    }
}
