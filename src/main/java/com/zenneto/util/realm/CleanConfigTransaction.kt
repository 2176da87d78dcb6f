/*
 * Deletes every object of the nine config classes, from Config itself down to pages, groups,
 * relations, fields, display, format, values and value setups. ConfigModule.cleanConfig runs it
 * against the config.realm configuration rather than the default Realm, so only that file changes.
 */
package com.zenneto.util.realm

import com.zenneto.data.model.config.Config
import com.zenneto.data.model.config.ConfigDisplay
import com.zenneto.data.model.config.ConfigField
import com.zenneto.data.model.config.ConfigFormat
import com.zenneto.data.model.config.ConfigGroup
import com.zenneto.data.model.config.ConfigPage
import com.zenneto.data.model.config.ConfigRelation
import com.zenneto.data.model.config.ConfigValue
import com.zenneto.data.model.config.ConfigValueSetup
import io.realm.Realm

internal object CleanConfigTransaction : Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.delete(Config::class.java)
        realm.delete(ConfigPage::class.java)
        realm.delete(ConfigGroup::class.java)
        realm.delete(ConfigRelation::class.java)
        realm.delete(ConfigField::class.java)
        realm.delete(ConfigDisplay::class.java)
        realm.delete(ConfigFormat::class.java)
        realm.delete(ConfigValue::class.java)
        realm.delete(ConfigValueSetup::class.java)
    }
}
