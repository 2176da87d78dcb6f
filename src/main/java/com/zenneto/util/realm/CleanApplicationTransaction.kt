/*
 * Deletes every stored Application object; AumModule.cleanApplication runs it as one write
 * transaction.
 */
package com.zenneto.util.realm

import com.zenneto.data.model.Application
import io.realm.Realm

internal object CleanApplicationTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(Application::class.java)
    }
}
