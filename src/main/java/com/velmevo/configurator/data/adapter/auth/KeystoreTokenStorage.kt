/*
 * Persists only the refresh token and its expiry across restarts, encrypting the token with an AES
 * key held in the Android Keystore. save encrypts and writes both values, load reads and decrypts
 * them into an AuthTokens with empty access fields, and clear removes them. All three public
 * methods run on the IO dispatcher and share one preferences file and one key alias, so a record
 * that no longer matches the key is wiped by load.
 */
package com.velmevo.configurator.data.adapter.auth

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.velmevo.configurator.domain.model.auth.AuthTokens
import com.velmevo.configurator.domain.port.auth.TokenStorage
import com.velmevo.configurator.domain.repository.LoggerRepository

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.text.Charsets

/**
 * Хранилище refresh-токена на базе Android Keystore.
 *
 * Токен шифруется AES/GCM/NoPadding ключом из Keystore и хранится в SharedPreferences
 * в виде "iv:ciphertext" (Base64). IV при каждом сохранении выдаёт шифр.
 *
 * Если запись не расшифровывается, она удаляется, а загрузка возвращает null.
 */
class KeystoreTokenStorage(context: Context, private val log: LoggerRepository) : TokenStorage {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Any Keystore or cipher failure is only logged, so the caller cannot tell that nothing was
     * stored; apply() writes to disk asynchronously.
     */
    override suspend fun save(tokens: AuthTokens) = withContext(Dispatchers.IO) {
        try {
            val encrypted = encrypt(tokens.refreshToken)
            prefs.edit()
                .putString(KEY_REFRESH, encrypted)
                .putLong(KEY_REFRESH_EXPIRES, tokens.refreshExpiresAt)
                .apply()
        } catch (e: Exception) {
            log.w(TAG, "токен не сохранён: ${e.message}")
        }
        // Makes the block's result Unit whichever branch ran.
        Unit
    }

    override suspend fun load(): AuthTokens? = withContext(Dispatchers.IO) {
        val stored = prefs.getString(KEY_REFRESH, null) ?: return@withContext null
        val refreshToken = try {
            decrypt(stored)
        } catch (e: Exception) {
            log.i(TAG, "сохранённый токен не расшифрован: ${e.message}")
            clearBlocking()
            return@withContext null
        }
        // Only refresh data is persisted, so accessToken comes back empty and expiresAt zero; a
        // record without a stored expiry is treated as never expiring.
        AuthTokens(
            accessToken = "",
            refreshToken = refreshToken,
            expiresAt = 0,
            refreshExpiresAt = prefs.getLong(KEY_REFRESH_EXPIRES, Long.MAX_VALUE),
        )
    }

    override suspend fun clear() = withContext(Dispatchers.IO) {
        clearBlocking()
    }

    private fun clearBlocking() {
        prefs.edit().remove(KEY_REFRESH).remove(KEY_REFRESH_EXPIRES).apply()
    }

    // --- шифрование ---

    private fun encrypt(value: String): String {
        // No IV is passed, so the provider generates a fresh one on init, read back below through
        // cipher.iv.
        val cipher = Cipher.getInstance(TRANSFORMATION).apply { init(Cipher.ENCRYPT_MODE, key()) }
        val ciphertext = cipher.doFinal(value.toByteArray(Charsets.UTF_8))
        val iv = Base64.encodeToString(cipher.iv, Base64.NO_WRAP)
        val body = Base64.encodeToString(ciphertext, Base64.NO_WRAP)
        // Standard Base64 never contains ':', so decrypt's split yields exactly two parts for an
        // intact record.
        return "$iv$SEPARATOR$body"
    }

    private fun decrypt(stored: String): String {
        val parts = stored.split(SEPARATOR)
        // A record with any other part count throws here, and load handles that like a failed
        // decryption.
        require(parts.size == 2) { "повреждённая запись" }
        val iv = Base64.decode(parts[0], Base64.NO_WRAP)
        val ciphertext = Base64.decode(parts[1], Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION).apply {
            init(Cipher.DECRYPT_MODE, key(), GCMParameterSpec(TAG_LENGTH_BITS, iv))
        }
        // doFinal checks the GCM tag and throws if the record was altered or sealed with a
        // different key.
        return String(cipher.doFinal(ciphertext), Charsets.UTF_8)
    }

    /** Ключ из Keystore; создаётся при первом обращении. */
    private fun key(): SecretKey {
        // The Keystore must be loaded with null before its entries can be read; an existing key
        // under the alias is reused.
        val keyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        (keyStore.getEntry(KEY_ALIAS, null) as? KeyStore.SecretKeyEntry)?.let { return it.secretKey }

        val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE)
        // Block mode and padding must match TRANSFORMATION, or the Keystore refuses to use this
        // key with that cipher.
        keyGenerator.init(
            KeyGenParameterSpec.Builder(
                KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setUserAuthenticationRequired(false)
                .build(),
        )
        return keyGenerator.generateKey()
    }

    private companion object {
        const val TAG = "KeystoreTokenStorage"
        const val PREFS_NAME = "auth_tokens"
        const val KEY_REFRESH = "refresh_token"
        const val KEY_REFRESH_EXPIRES = "refresh_expires_at"

        const val KEYSTORE = "AndroidKeyStore"
        const val KEY_ALIAS = "configurator_auth"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val TAG_LENGTH_BITS = 128
        const val SEPARATOR = ":"
    }
}
