package com.zenneto.util

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Shared preferences whose values are encrypted with AES (key derived from secretKey) and, when
 * encryptKeys is set, whose keys are stored as their hash, so the stored file shows neither.
 */
class PreferencesSecure(context: Context, name: String, secretKey: String, private val encryptKeys: Boolean) {

    private val preferences: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    private val key = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secretKey.toByteArray()), "AES")

    fun put(key: String, value: String?) {
        if (value == null) removeValue(key)
        else preferences.edit().putString(toKey(key), encrypt(value)).apply()
    }

    /**
     * Null when absent or when the stored value cannot be decrypted with this key.
     */
    fun getString(key: String): String? {
        val stored = preferences.getString(toKey(key), null) ?: return null
        return try {
            decrypt(stored)
        } catch (e: Exception) {
            null
        }
    }

    fun removeValue(key: String) {
        preferences.edit().remove(toKey(key)).apply()
    }

    private fun toKey(key: String): String =
            if (encryptKeys) Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()), Base64.NO_WRAP)
            else key

    /**
     * A fresh random IV for each value, stored before the cipher text.
     */
    private fun encrypt(value: String): String {
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key, IvParameterSpec(iv))
        return Base64.encodeToString(iv + cipher.doFinal(value.toByteArray()), Base64.NO_WRAP)
    }

    private fun decrypt(stored: String): String {
        val bytes = Base64.decode(stored, Base64.NO_WRAP)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, key, IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }
}
