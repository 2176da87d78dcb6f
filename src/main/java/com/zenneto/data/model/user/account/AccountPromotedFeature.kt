/*
 * Realm record of a promoted feature's label, feature and picture, read-only outside the class and
 * filled by Gson in Account.fromJson.
 */
package com.zenneto.data.model.user.account

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AccountPromotedFeature : RealmObject() {

    @PrimaryKey
    private var id: Long = 0
    var label: String? = null
        private set
    var feature: String? = null
        private set
    var picture: String? = null
        private set
}
