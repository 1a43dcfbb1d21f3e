/*
 * Keeps a per-owner record of when each feedback item was last seen, in a Preferences DataStore,
 * under keys made of an owner prefix followed by the feedback id. `marks` streams one owner's
 * id-to-timestamp map. `markSeen` only ever raises a stored timestamp. `prune` deletes that
 * owner's ids that are not in the kept set. All three build keys through `prefixOf`, so a null
 * owner always uses the same "anonymous|" keys.
 */
package com.velmevo.configurator.data.adapter.feedback

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import com.velmevo.configurator.domain.port.feedback.FeedbackSeenStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** [FeedbackSeenStore] поверх Preferences DataStore файла `feedback_seen`. */
class DataStoreFeedbackSeenStore(private val context: Context) : FeedbackSeenStore {

    /**
     * Non-Long values are dropped; for owner "u1", key "u1|42" yields entry "42".
     */
    override fun marks(ownerSub: String?): Flow<Map<String, Long>> {
        val prefix = prefixOf(ownerSub)
        return context.feedbackSeenDataStore.data.map { prefs ->
            prefs.asMap()
                .mapNotNull { (key, value) ->
                    key.name.takeIf { it.startsWith(prefix) }?.let { it.removePrefix(prefix) to (value as? Long ?: return@mapNotNull null) }
                }.toMap()
        }
    }

    override suspend fun markSeen(ownerSub: String?, feedbackId: String, loadedSupportAt: Long?) {
        // `null` — не подтверждение, ничего не пишем.
        val supportAt = loadedSupportAt ?: return
        val key = longPreferencesKey(prefixOf(ownerSub) + feedbackId)
        context.feedbackSeenDataStore.edit { prefs ->
            // Монотонно: метка только растёт, более старое значение не перезаписывает новое.
            val current = prefs[key] ?: 0L
            // Stored 500 with new 300 keeps 500.
            if (current < supportAt) prefs[key] = supportAt
        }
    }

    override suspend fun prune(ownerSub: String?, keepIds: Set<String>) {
        val prefix = prefixOf(ownerSub)
        context.feedbackSeenDataStore.edit { prefs ->
            val stale = prefs.asMap().keys.filter {
                // Keys of other owners never match the prefix and stay untouched.
                it.name.startsWith(prefix) && it.name.removePrefix(prefix) !in keepIds
            }
            stale.forEach { prefs.remove(longPreferencesKey(it.name)) }
        }
    }

    private fun prefixOf(ownerSub: String?) = (ownerSub ?: "anonymous") + "|"
}
