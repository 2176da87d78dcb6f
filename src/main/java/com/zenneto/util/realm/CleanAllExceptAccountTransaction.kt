/*
 * Clears cached content while keeping Account objects and the user flagged me. It first removes
 * the other users and their nested objects through AumModule.cleanUsersExceptAccount, then deletes
 * every list, thread, message, promo, hashtag, news, lab article, notification and utility object,
 * inside the transaction opened by AumModule.cleanAllExceptAccount.
 */
package com.zenneto.util.realm

import com.zenneto.data.model.Autopromo
import com.zenneto.data.model.Hashtag
import com.zenneto.data.model.News
import com.zenneto.data.model.Notification
import com.zenneto.data.model.lab.LabArticle
import com.zenneto.data.model.thread.ThreadMessage
import com.zenneto.data.model.user.other.Users_List
import com.zenneto.data.model.util.Util_NextUrl
import com.zenneto.data.model.util.Util_Notification
import com.zenneto.data.model.util.Util_Timer
import io.realm.Realm

internal object CleanAllExceptAccountTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        AumModule.cleanUsersExceptAccount(realm)
        realm.delete(Users_List::class.java)
        // Fully qualified to keep it apart from java.lang.Thread.
        realm.delete(com.zenneto.data.model.thread.Thread::class.java)
        realm.delete(ThreadMessage::class.java)
        realm.delete(Autopromo::class.java)
        realm.delete(Hashtag::class.java)
        realm.delete(News::class.java)
        realm.delete(LabArticle::class.java)
        realm.delete(Notification::class.java)
        realm.delete(Util_Notification::class.java)
        realm.delete(Util_NextUrl::class.java)
        realm.delete(Util_Timer::class.java)
    }
}
