package com.velmevo.configurator.domain.model.feedback

/**
 * Обращение, собранное клиентом. [screenshot] — снимок экрана; [metadata], [context] — сопутствующие сведения.
 */
class FeedbackEntry(
    val id: String,
    val category: FeedbackCategory,
    val text: String,
    val screenshot: ByteArray? = null,
    val metadata: FeedbackMetadata? = null,
    val context: FeedbackContext? = null,
    val createdAt: Long,
)
