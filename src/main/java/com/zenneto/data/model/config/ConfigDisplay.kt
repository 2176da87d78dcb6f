package com.zenneto.data.model.config

import io.realm.RealmObject

/**
 * Setters are private, so callers cannot change them.
 */
open class ConfigDisplay : RealmObject() {
	var label: String? = null
		private set
	var type: String? = null
		private set
	var max_checked: Int = 0
		private set
}
