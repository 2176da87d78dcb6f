/*
 * Holds a lab article as a Realm object. Gson fills the private id and attributes, and fromJson
 * checks them and copies the title, thumbnail and URL into the stored fields. Input that fails the
 * checks gives null instead of an article.
 */
package com.zenneto.data.model.lab

import com.google.gson.Gson
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class LabArticle : RealmObject() {

    @PrimaryKey
    private var id: String? = null
    var thumb: String? = null

    var title: String? = null
    var url: String? = null
    private var attributes: Attributes? = null

    /**
     * True only when id is exactly "highlighted".
     */
    val isHighlighted: Boolean
        get() = id == "highlighted"

    private inner class Attributes {
        val post_title: String? = null
        val post_url: String? = null
        val thumb_api: String? = null
        val thumb_large: String? = null
    }

    companion object {

        fun fromJson(json: String): LabArticle? {
            val data = Gson().fromJson(json, LabArticle::class.java)
            val attr = data.attributes

            // Rejects articles with a missing or empty title, or with neither thumbnail.
            if (attr?.post_title == null || attr.post_title!!.isEmpty() || attr.thumb_api == null && attr.thumb_large == null) return null

            data.title = attr.post_title
            data.thumb = attr.thumb_api

            // Uses thumb_large when thumb_api is null or empty.
            if (data.thumb?.let { it.isEmpty() } != false) data.thumb = attr.thumb_large

            // Adds the lab_mobile=1 query parameter to post_url.
            data.url = attr.post_url + "?lab_mobile=1"
            return data
        }
    }
}
