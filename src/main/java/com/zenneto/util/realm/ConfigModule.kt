/*
 * Defines the Realm module and configuration for the separate config.realm file. cleanConfig opens
 * an instance with that configuration, runs CleanConfigTransaction, and closes the instance
 * through use, even when the transaction throws.
 */
package com.zenneto.util.realm

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.annotations.RealmModule

@RealmModule
class ConfigModule {

    companion object {

        fun getConfiguration(): RealmConfiguration {
            return RealmConfiguration
                    .Builder()
                    .name("config.realm")
                    .modules(ConfigModule())
                    .deleteRealmIfMigrationNeeded()
                    .build()
        }

        /**************
         * TRANSACTION
         **************/

        fun cleanConfig() = Realm.getInstance(getConfiguration()).use { it.executeTransaction(CleanConfigTransaction) }
    }
}
