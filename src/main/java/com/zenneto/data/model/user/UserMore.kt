/*
 * Realm record of extra per-user values, keyed by user_id, held as plain fields that start at zero
 * or an empty list.
 */
package com.zenneto.data.model.user

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class UserMore : RealmObject {

    @PrimaryKey
    var user_id: Long = 0

    var to_shop: Int = 0
    var confirm_city: Int = 0
    var cross_lat: Float = 0F
    var cross_lng: Float = 0F
    var geoloc_distance: Float = 0F
    var highlighted_values: RealmList<String> = RealmList()
    var basket_timestamp: Long = 0
    var charm_timestamp: Long = 0
    var visit_timestamp: Long = 0

    var cross_count: Int = 0

    constructor()

    /**
     * Sets only the key, so every other field keeps its zero or empty default until assigned.
     */
    constructor(user_id: Long) {
        this.user_id = user_id
    }

}
