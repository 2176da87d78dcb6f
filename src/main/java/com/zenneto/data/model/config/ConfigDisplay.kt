package com.zenneto.data.model.config

import io.realm.RealmObject

/**
 * Fields are private and only getters are exposed, so callers cannot change them.
 */
open class ConfigDisplay : RealmObject() {
	private var label: String? = null
	private var type: String? = null
	private var max_checked: Int = 0

	fun getLabel(): String? {
		return label
	}

	fun getType(): String? {
		return type
	}

	fun getMax_checked(): Int {
		return max_checked
	}
}
