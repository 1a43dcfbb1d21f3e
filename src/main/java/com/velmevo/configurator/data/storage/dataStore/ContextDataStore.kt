package com.velmevo.configurator.data.storage.dataStore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Одно хранилище настроек приложения на процесс: его делят [SettingsStorageImpl] и
 * [LastDeviceStorageImpl] (ключи у них разные).
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")
