/*
 * Keeps secret strings under caller-chosen keys in an encrypted preferences file, behind suspend
 * get, save and forget calls that each move to the IO dispatcher. The file and its master key are
 * opened lazily on the first of these calls, so that cost falls on IO rather than on construction.
 * Every failure is caught and logged by exception class only. Reads then yield null and writes are
 * dropped, so callers never see an exception from this class.
 */
package com.velmevo.configurator.data.storage

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.velmevo.configurator.domain.repository.DevicePasswordStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Хранилище PIN-кодов приборов на Android, зашифровано через Android Keystore.
// Если хранилище недоступно, prefs == null и все операции ничего не делают.
class EncryptedDevicePasswordStorage(private val context: Context) : DevicePasswordStorage {

    /**
     * The initializer never throws because runCatching absorbs errors, so lazy caches whatever it
     * yields, including null; a failed open is not retried for the lifetime of this instance.
     */
    private val prefs: SharedPreferences? by lazy {
        runCatching {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            // SIV encrypts key names deterministically, so the same key always maps to the same
            // stored entry and lookups work; values use GCM.
            EncryptedSharedPreferences.create(
                context,
                FILE_NAME,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }.onFailure { e -> // Только тип исключения, без PIN, key и stack trace.
            Log.e(TAG, "Хранилище PIN недоступно: ${e::class.java.simpleName}")
        }.getOrNull()
    }

    /**
     * Null means either "nothing saved" or "storage or decryption failed"; callers cannot tell the
     * two apart.
     */
    override suspend fun get(key: String): String? = withContext(Dispatchers.IO) {
        runCatching { prefs?.getString(key, null) }
            .onFailure { e -> Log.e(TAG, "Чтение PIN не удалось: ${e::class.java.simpleName}") }
            .getOrNull()
    }

    override suspend fun save(key: String, password: String) {
        withContext(Dispatchers.IO) {
            // apply() commits to memory and writes to disk asynchronously, so a disk error after
            // this point is not reported here.
            runCatching { prefs?.edit()?.putString(key, password)?.apply() }
                .onFailure { e -> Log.e(TAG, "Запись PIN не удалась: ${e::class.java.simpleName}") }
        }
    }

    override suspend fun forget(key: String) {
        withContext(Dispatchers.IO) {
            runCatching { prefs?.edit()?.remove(key)?.apply() }
                .onFailure { e -> Log.e(TAG, "Удаление PIN не удалось: ${e::class.java.simpleName}") }
        }
    }

    private companion object {
        const val FILE_NAME = "device-passwords"
        const val TAG = "DevicePasswordStorage"
    }
}
