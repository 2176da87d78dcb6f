/*
 * Parses a JSON object with Gson into a stored Hashtag record, copying the nested label and the
 * is_shared flag into top-level properties.
 */
package com.zenneto.data.model

import com.google.gson.Gson
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Hashtag : RealmObject() {

    private class Attributes {
        val label: String? = null
        val is_shared: Boolean = false
    }

    /**
     * Gson sets id from the JSON, and the private setter leaves the primary key read-only
     * elsewhere.
     */
    @PrimaryKey
    var id: String? = null
        private set
    private var attributes: Attributes? = null

    var label: String? = null
    var shared: Boolean = false

    companion object {
        // Copies the nested JSON attributes into the flat stored fields
        fun fromJson(json: String): Hashtag {
            val data = Gson().fromJson(json, Hashtag::class.java)
            data.label = data.attributes?.label
            // A missing attributes object gives shared = false rather than an exception.
            data.shared = data.attributes?.is_shared ?: false

            return data
        }
    }
}
