/*
 * Defines the Realm module and configuration for the aum.realm file, and wraps the cleanup
 * transactions behind one-call helpers. Each clean helper opens the default Realm instance, runs
 * one transaction object synchronously, and closes the instance through use even if the
 * transaction throws.
 */
package com.zenneto.util.realm

import com.zenneto.data.model.user.User
import com.zenneto.data.model.user.UserProfileItem
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmModel
import io.realm.RealmObject
import io.realm.annotations.RealmModule

@RealmModule
class AumModule {

    companion object {

        fun getConfiguration(): RealmConfiguration {
            // With deleteRealmIfMigrationNeeded, a schema change wipes the stored file instead of
            // requiring a migration.
            return RealmConfiguration
                    .Builder()
                    .name("aum.realm")
                    .modules(AumModule())
                    .deleteRealmIfMigrationNeeded()
                    .build()
        }

        /**************
         * TRANSACTION
         **************/

        fun cleanApplication() = Realm.getDefaultInstance().use { it.executeTransaction(CleanApplicationTransaction) }

        fun cleanAccount() = Realm.getDefaultInstance().use { it.executeTransaction(CleanAccountTransaction) }

        fun cleanAllExceptAccount() = Realm.getDefaultInstance().use { it.executeTransaction(CleanAllExceptAccountTransaction) }

        /**
         * Deletes every User whose me flag is false, plus its summary, instagram data, cross
         * infos, profile items matched by user_id, profile and more. Those nested objects go first
         * because they are reached through each user's links, and the users are removed last in
         * one batch. Must run inside a write transaction.
         */
        internal fun cleanUsersExceptAccount(realm: Realm) {
            val usersToDelete = realm.where(User::class.java).equalTo("me", false).findAll()
            for (user in usersToDelete) {
                if (user == null) continue
                user?.summary?.instagram?.infos?.deleteFromRealm()
                user?.summary?.instagram?.pictures?.deleteAllFromRealm()
                user?.summary?.instagram?.deleteFromRealm()
                user?.summary?.cross_infos?.deleteFromRealm()
                user?.summary?.deleteFromRealm()
                realm.where(UserProfileItem::class.java).equalTo("user_id", user.id).findAll().deleteAllFromRealm()
                user?.profile?.deleteFromRealm()
                user?.more?.deleteFromRealm()
            }
            usersToDelete.deleteAllFromRealm()
        }

        /**
         * Null objects are ignored.
         */

        @Suppress("unused")
        fun copyToRealmOrUpdate(realm: Realm, obj: RealmObject?) {
            if (obj != null) {
                realm.copyToRealmOrUpdate(obj)
            }
        }

        @Suppress("unused")
        fun <E : RealmModel> copyToRealmOrUpdate(realm: Realm, iterable: Iterable<E>?) {
            if (iterable != null) {
                realm.copyToRealmOrUpdate(iterable)
            }
        }
    }
}
