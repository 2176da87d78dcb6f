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
            // The failed message tapped is found by its content and type among the failed ones, as
            // handler.position indexes the adapter's sorted list, not this one.
            it.messages!!.remove(it.messages!!.first { m -> m.fail && m.content == handler.message && m.typeMessage == handler.type })
            val message = handler.fragment.newThreadMessage(handler.type, handler.message)
            it.messages!!.add(0, message)
            realm.copyToRealmOrUpdate(thread)
        }
    }
}
