/*
 * Realm record of an account's subscription state, overwritten field by field through
 * Account.updateSubscription.
 */
package com.zenneto.data.model.user.account

import com.zenneto.util.VerifUtils
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class AccountSubscription : RealmObject() {

    @PrimaryKey
    private var id: Long = 0
    var has_sub = false
    var name: String? = null
    private var platform: String? = null
    var period: String? = null
    var flashes_stock: String? = null
    var flashes_extra: Int? = null
    var charms = 0
    var until: Long = 0
    private var unpaid = false
    var code: String? = null
    /**
     * True only when VerifUtils.toInt of flashes_stock returns -1.
     */
    fun isUnlimited(): Boolean {
        return VerifUtils.toInt(flashes_stock) == -1
    }
}
