/*
 * Realm row holding one profile attribute of a user as a key and its raw JSON text.
 */
package com.zenneto.data.model.user

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UserProfileItem : RealmObject {

    @PrimaryKey
    var id: String? = null

    var key: String? = null
    var json: String? = null

    var user_id: Long = 0

    constructor()

    constructor(user_id: Long, _key: String, _value: String) {
        // The id joins user_id and key with no separator, so user 12 with key "city" gets the id
        // "12city".
        this.id = user_id.toString() + _key
        this.user_id = user_id
        this.key = _key
        this.json = _value
    }

    inner class UserProfileItemValue {
        var value: String? = null
        var id: Int? = null
    }

}
