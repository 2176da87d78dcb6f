/*
 * Parses a JSON object with Gson into a stored Application record, then copies values from its
 * nested attributes into top-level properties. Gson fills the private id and attributes from
 * matching JSON keys. fromJson then copies the version, the config etag and one flag per module,
 * so callers read flat fields such as moduleGiphy. The version and etag stay null when their
 * objects are absent.
 */
package com.zenneto.data.model

import com.google.gson.Gson
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Application : RealmObject() {

    private class Attributes {
        val config: Config? = null
        val application: App? = null
        val modules: Modules? = null
    }

    private class Config {
        val etag: String? = null
    }

    /**
     * Property names match the JSON keys exactly because Gson maps fields by name here; renaming
     * reset_password to resetPassword, for example, would stop that key from being read.
     */
    private class Modules {
        val payment: Boolean = false
        val friends: Boolean = false
        val facebook_register: Boolean = false
        val reset_password: Boolean = false
        val cross: Boolean = false
        val loop: Boolean = false
        val cyril: Boolean = false
        val instagram: Boolean = false
        val lab: Boolean = false
        val smartphoto: Boolean = false
        val giphy: Boolean = false
    }

    private class App {
        val version: String? = null
    }

    /**
     * Gson sets this from the JSON id key, and it serves as the Realm primary key identifying the
     * record.
     */
    @PrimaryKey
    private var id: String? = null
    private var attributes: Attributes? = null

    var configEtag: String? = null
    var minAppVersion: String? = null
    var modulePayment: Boolean = false
    var moduleFacebookRegister: Boolean = false
    var modulePasswordReset: Boolean = false
    var moduleFriends: Boolean = false
    var moduleCross: Boolean = false
    var moduleLoop: Boolean = false
    var moduleCyril: Boolean = false
    var moduleInstagram: Boolean = false
    var moduleLab: Boolean = false
    var moduleSmartphoto: Boolean = false
    var moduleGiphy: Boolean = false

    companion object {
        // Copies the nested JSON attributes into the flat stored fields
        fun fromJson(json: String): Application {
            val data = Gson().fromJson(json, Application::class.java)
            data.minAppVersion = data.attributes?.application?.version
            data.configEtag = data.attributes?.config?.etag
            // The ?: false covers a missing attributes or modules object: JSON with no modules key
            // leaves every module flag false instead of throwing.
            data.modulePayment = data.attributes?.modules?.payment ?: false
            data.modulePasswordReset = data.attributes?.modules?.reset_password ?: false
            data.moduleFriends = data.attributes?.modules?.friends ?: false
            data.moduleFacebookRegister = data.attributes?.modules?.facebook_register ?: false
            data.moduleCross = data.attributes?.modules?.cross ?: false
            data.moduleLoop = data.attributes?.modules?.loop ?: false
            data.moduleCyril = data.attributes?.modules?.cyril ?: false
            data.moduleInstagram = data.attributes?.modules?.instagram ?: false
            data.moduleLab = data.attributes?.modules?.lab ?: false
            data.moduleSmartphoto = data.attributes?.modules?.smartphoto ?: false
            data.moduleGiphy = data.attributes?.modules?.giphy ?: false

            return data
        }
    }
}
