package com.velmevo.configurator.domain.port.feedback

import com.velmevo.configurator.domain.model.feedback.QueuedFeedback

/**
 * Stored queue of feedback items; remove and update find items by id.
 */
interface FeedbackQueue {

    suspend fun enqueue(item: QueuedFeedback)

    /** Текущий snapshot очереди. */
    suspend fun all(): List<QueuedFeedback>

    /** Удаляет элемент очереди по id. */
    suspend fun remove(id: String)

    /** Обновляет сохранённый элемент очереди. */
    suspend fun update(item: QueuedFeedback)
}
