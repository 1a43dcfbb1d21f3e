/*
 * Persists the chat pane width fraction in its own preferences DataStore and exposes it as a flow.
 * save writes one float key, and fraction maps each snapshot of the store to that key, so
 * collectors see every saved value.
 */
package com.velmevo.configurator.data.adapter.chat

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.velmevo.configurator.domain.port.chat.ChatPaneWidth
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class DataStoreChatPaneWidth(
    private val context: Context,
) : ChatPaneWidth {

    /**
     * Emits null until a fraction has been saved.
     */
    override fun fraction(): Flow<Float?> =
        context.chatPaneDataStore.data.map { it[FRACTION] }

    override suspend fun save(fraction: Float) {
        context.chatPaneDataStore.edit {
            it[FRACTION] = fraction
        }
    }

    private companion object {
        val FRACTION = floatPreferencesKey("fraction")
    }
}

// Отдельный DataStore для запоминания ширины панели чата.
private val Context.chatPaneDataStore by preferencesDataStore(name = "chat_pane")
