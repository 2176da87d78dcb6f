/*
 * Parses a JSON object with Gson into a stored Autopromo record and copies the nested label and
 * picture into top-level properties. Both stay null when attributes is missing.
 */
package com.zenneto.data.model

import com.google.gson.Gson
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Autopromo : RealmObject() {

    private class Attributes {
        val label: String? = null
        val picture: String? = null
    }

    /**
     * Gson fills id from the JSON; the private setter keeps code outside this class from changing
     * the primary key.
     */
    @PrimaryKey
    var id: String? = null
        private set
    private var attributes: Attributes? = null

    var label: String? = null
    var picture: String? = null

    companion object {
        // Copies the nested JSON attributes into the flat stored fields
        fun fromJson(json: String): Autopromo {
            val data = Gson().fromJson(json, Autopromo::class.java)
            data.label = data.attributes?.label
            data.picture = data.attributes?.picture

            return data
        }
    }
}
