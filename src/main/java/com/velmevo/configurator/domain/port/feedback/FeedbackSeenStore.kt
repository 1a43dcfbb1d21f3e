package com.velmevo.configurator.domain.port.feedback

import kotlinx.coroutines.flow.Flow

/**
 * Marks are kept per ownerSub; map values are nullable, like the loadedSupportAt passed to
 * markSeen.
 */
interface FeedbackSeenStore {

    /** Отметки просмотра, indexed по `feedbackId`. */
    fun marks(ownerSub: String?): Flow<Map<String, Long?>>

    /** Помечает feedback как просмотренный. */
    suspend fun markSeen(
        ownerSub: String?,
        feedbackId: String,
        loadedSupportAt: Long?,
    )

    /** Удаляет отметки, id которых нет в [keepIds]. */
    suspend fun prune(
        ownerSub: String?,
        keepIds: Set<String>,
    )
}
