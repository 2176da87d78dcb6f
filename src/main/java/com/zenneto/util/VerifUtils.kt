package com.zenneto.util

object VerifUtils {

    /**
     * The API sends numbers as text, sometimes with a decimal part ("5.0"). Null, "null" or text
     * that is not a number gives 0.
     */
    fun toInt(value: String?): Int {
        if (value == null || value == "null") return 0
        return value.toDoubleOrNull()?.toInt() ?: 0
    }
}
