/*
 * Persists the last connected device as two string entries in the app DataStore and reads them
 * back as a flow. Writing both in one edit keeps the pair consistent. Reading yields null unless
 * both entries exist and the type still matches a ConnectionType entry.
 */
package com.velmevo.configurator.data.storage.dataStore

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.model.device.LastDevice
import com.velmevo.configurator.domain.repository.LastDeviceStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

private object LastDeviceKeys {
    val DEVICE_ID = stringPreferencesKey("lastDeviceId")
    val TYPE = stringPreferencesKey("lastDeviceType")
}

class LastDeviceStorageImpl(private val context: Context) : LastDeviceStorage {

    /**
     * The DataStore flow emits on a change to any key in the store, so this can re-emit an
     * unchanged device.
     */
    override fun get(): Flow<LastDevice?> = context.dataStore.data.map { prefs ->
        val id = prefs[LastDeviceKeys.DEVICE_ID] ?: return@map null
        // find returns null for a stored name with no matching entry, whereas valueOf would throw.
        val type = prefs[LastDeviceKeys.TYPE]
            ?.let { name -> ConnectionType.entries.find { it.name == name } }
            ?: return@map null
        LastDevice(id, type)
    }

    override suspend fun remember(device: LastDevice) {
        context.dataStore.edit { prefs ->
            prefs[LastDeviceKeys.DEVICE_ID] = device.deviceId
            // Only the enum name is stored, so renaming a constant makes saved values unreadable.
            prefs[LastDeviceKeys.TYPE] = device.type.name
        }
    }
}
