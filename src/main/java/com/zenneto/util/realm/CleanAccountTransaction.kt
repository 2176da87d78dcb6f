/*
 * Empties every account and user table in the Realm it is given: the account with its features,
 * promoted feature and subscription, plus all users and their summary, profile, profile items,
 * more data, instagram data, pictures and cross infos. Unlike cleanUsersExceptAccount, it clears
 * whole classes, so the user flagged me is removed too. AumModule.cleanAccount supplies the write
 * transaction these deletes need.
 */
package com.zenneto.util.realm

import com.zenneto.data.model.user.User
import com.zenneto.data.model.user.UserMore
import com.zenneto.data.model.user.UserProfile
import com.zenneto.data.model.user.UserProfileItem
import com.zenneto.data.model.user.UserSummary
import com.zenneto.data.model.user.account.Account
import com.zenneto.data.model.user.account.AccountFeatures
import com.zenneto.data.model.user.account.AccountPromotedFeature
import com.zenneto.data.model.user.account.AccountSubscription
import com.zenneto.data.model.user.instagram.User_Instagram
import com.zenneto.data.model.user.instagram.User_InstagramInfo
import com.zenneto.data.model.user.instagram.User_InstagramPicture
import com.zenneto.data.model.user.other.User_CrossInfos
import com.zenneto.data.model.user.other.User_Picture
import io.realm.Realm

internal object CleanAccountTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(Account::class.java)
        realm.delete(AccountFeatures::class.java)
        realm.delete(AccountPromotedFeature::class.java)
        realm.delete(AccountSubscription::class.java)
        realm.delete(User::class.java)
        realm.delete(UserSummary::class.java)
        realm.delete(UserProfile::class.java)
        realm.delete(UserProfileItem::class.java)
        realm.delete(UserMore::class.java)
        realm.delete(User_Instagram::class.java)
        realm.delete(User_InstagramInfo::class.java)
        realm.delete(User_InstagramPicture::class.java)
        realm.delete(User_Picture::class.java)
        realm.delete(User_CrossInfos::class.java)
    }
}
