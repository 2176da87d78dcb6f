package com.zenneto.data.parser

import com.zenneto.data.model.base.ApiObject
import com.zenneto.data.model.user.User
import com.zenneto.util.LogUtil

/**
 * User parsers. parseUser reads a "user" object; the list parsers go through ParserHelper for the
 * wrapped types (charm, basket, visit, geoloc, cross, searchresult), whose users are looked up in
 * Realm. Objects that fail to parse are dropped.
 */
object ParserUser {
    /**
     * Returns null for a null object, a type other than "user", or a fromJson failure.
     */
    fun parseUser(obj: ApiObject?, me: Boolean = false): User? {
        val debutTimer = System.nanoTime()
        var user: User? = null

        if (obj != null && obj.type == "user") {
            try {
                user = User.fromJson(obj.toJson(), me)
            } catch (e: Exception) {
                LogUtil.e("$e")
            }

            ParserHelper.endMeasure(debutTimer, obj.type)
        }

        return user
    }

    fun parseUsers(objects: List<ApiObject>?): ArrayList<User> = parseList(objects) { parseUser(it) }

    fun parseCharmsUsers(objects: List<ApiObject>?): ArrayList<User> = parseList(objects) { ParserHelper.parseCharmUser(it) }

    fun parseBasketsUsers(objects: List<ApiObject>?): ArrayList<User> = parseList(objects) { ParserHelper.parseBasketUser(it) }

    fun parseVisitsUsers(objects: List<ApiObject>?): ArrayList<User> = parseList(objects) { ParserHelper.parseVisitUser(it) }

    fun parseGeolocUsers(objects: List<ApiObject>?): ArrayList<User> = parseList(objects) { ParserHelper.parseGeolocUser(it) }

    fun parseCrossUsers(objects: List<ApiObject>?): ArrayList<User> = parseList(objects) { ParserHelper.parseCrossUser(it) }

    fun parseSearchResultUsers(objects: List<ApiObject>?): ArrayList<User> = parseList(objects) { ParserHelper.parseSearchResultUser(it) }

    private fun parseList(objects: List<ApiObject>?, parse: (ApiObject) -> User?): ArrayList<User> {
        val debutTimer = System.nanoTime()
        val result = ArrayList<User>()

        objects?.forEach { curObj ->
            parse(curObj)?.apply {
                result.add(this)
            }
        } ?: return result

        ParserHelper.endListMeasure(debutTimer, objects.size)

        return result
    }
}
