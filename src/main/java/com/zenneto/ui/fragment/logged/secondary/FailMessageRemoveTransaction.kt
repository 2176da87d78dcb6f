package com.zenneto.ui.fragment.logged.secondary

import com.zenneto.data.model.thread.Thread
import io.realm.Realm

class FailMessageRemoveTransaction( private val handler: FailMessageHandler): Realm.Transaction {

    override fun execute(realm: Realm) {
        val thread = handler.fragment.mActivity.realm.where(Thread::class.java).equalTo("user.id", handler.fragment.idUser).findFirst()
        thread?.let {
            // Drops the failed message tapped. If no thread is stored for this user, nothing changes.
            it.messages!!.remove(handler.failedIn(it.messages!!))
            realm.copyToRealmOrUpdate(thread)
        }
    }
}
