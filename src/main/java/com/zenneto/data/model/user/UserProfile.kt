/*
 * Stores a user's free-form profile attributes in Realm as a list of key and JSON items, keyed by
 * user_id. The constructor serializes every map entry, drops the empty ones and keeps the rest,
 * and getItem looks an item up by key.
 */
package com.zenneto.data.model.user

import com.google.gson.Gson

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UserProfile : RealmObject {

    @PrimaryKey
    var user_id: Long = 0

    var profile: RealmList<UserProfileItem> = RealmList()

    constructor()

    constructor(user_id: Long, others: Map<String, Any?>) {
        this.user_id = user_id
        for ((key, value) in others) {

            // The value is serialized once, and that text is both stored and tested against three
            // shapes below.
            val jsonValue = Gson().toJson(value)

            // Skip empty values: objects without a value, empty strings and empty arrays
            var isValid: Boolean
            // If the text parses as an object with a value field, the entry is kept only when
            // value is non-null and non-empty, so a JSON null or {"value":""} is dropped. If it
            // does not parse that way, the entry starts out valid.
            try {
                val itemValue = Gson().fromJson(jsonValue, UserProfileItem.UserProfileItemValue::class.java)
                isValid = itemValue != null && itemValue.value != null && itemValue.value!!.isNotEmpty()
            } catch (ex: Exception) {
                isValid = true
            }

            // The string and array checks can only turn isValid off: "" and [] are dropped, and a
            // failed parse changes nothing.
            try {
                val itemValue: String = Gson().fromJson(jsonValue, String::class.java)
                if (itemValue.isEmpty())
                    isValid = false
            } catch (ex: Exception) {
            }

            try {
                val itemValue: Array<String> = Gson().fromJson(jsonValue, Array<String>::class.java)
                if (itemValue.isEmpty())
                    isValid = false
            } catch (ex: Exception) {
            }

            if (isValid)
                profile.add(UserProfileItem(user_id, key, jsonValue))
        }
    }

    /**
     * Scans the list in order and returns the first item whose key matches, or null when none
     * does.
     */
    fun getItem(key: String): UserProfileItem? {
        for (item in profile)
            if (item.key == key)
                return item
        return null
    }

}
