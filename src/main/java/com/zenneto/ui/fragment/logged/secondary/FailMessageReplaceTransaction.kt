package com.zenneto.ui.fragment.logged.secondary

import com.zenneto.data.model.thread.Thread
import io.realm.Realm

/**
 * Swaps a failed message for a newly built one, which goes to index 0 where new messages are kept.
 */
class FailMessageReplaceTransaction( private val handler: FailMessageHandler): Realm.Transaction {

    override fun execute(realm: Realm) {
        val thread = handler.fragment.mActivity.realm.where(Thread::class.java).equalTo("user.id", handler.fragment.idUser).findFirst()
        thread?.let {
            // The removal must come before the insert so that handler.position still points into
            // the list as it was.
            it.messages!!.removeAt(handler.position)
            val message = handler.fragment.newThreadMessage(handler.type, handler.message)
            it.messages!!.add(0, message)
            realm.copyToRealmOrUpdate(thread)
        }
    }
}
