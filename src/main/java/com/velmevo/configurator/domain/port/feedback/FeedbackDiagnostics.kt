package com.velmevo.configurator.domain.port.feedback

import com.velmevo.configurator.domain.model.feedback.FeedbackContext
import com.velmevo.configurator.domain.model.feedback.FeedbackMetadata
import com.velmevo.configurator.domain.model.feedback.LogUpload

/**
 * Domain-слой — read-only сборщик диагностики для Feedback.
 */
interface FeedbackDiagnostics {

    /** Контекст устройства и приложения. */
    suspend fun collectContext(): FeedbackContext

    /** Metadata-snapshot. */
    suspend fun collectMetadata(): FeedbackMetadata

    /** Логи для прикрепления к feedback'у. */
    suspend fun collectLogs(): List<LogUpload>
}
