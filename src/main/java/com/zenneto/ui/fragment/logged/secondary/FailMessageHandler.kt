package com.zenneto.ui.fragment.logged.secondary

import android.content.DialogInterface
import com.zenneto.data.model.thread.ThreadMessage
import com.zenneto.network.HttpsClient
import com.zenneto.network.service.S_Thread

/**
 * The choice offered on a message that failed to send: the first item sends it again as a new
 * message, the second deletes it.
 */
class FailMessageHandler(val fragment: F_Thread, val message: String, val type: String) : DialogInterface.OnClickListener {

    /** The failed message tapped, found by its content and type among the failed ones. */
    fun failedIn(messages: List<ThreadMessage>) = messages.first { it.fail && it.content == message && it.typeMessage == type }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            0 -> {
                fragment.mActivity.realm.executeTransaction(FailMessageReplaceTransaction(this))
                fragment.setList(false, true)
                fragment.postThreadType = type
                HttpsClient.getInstance().createApiService(S_Thread::class.java).postThread(fragment.idUser, message, type).enqueue(fragment.postThreadCallback)
            }
            1 -> {
                fragment.mActivity.realm.executeTransaction(FailMessageRemoveTransaction(this))
                fragment.setList(false, true)
            }
        }
    }
}
