package com.velmevo.configurator.domain.model.feedback

/**
 * То, что пользователь ввёл в UI. Всё остальное (метаданные, версия приложения)
 * подмешивается отдельно.
 */
class NewFeedback(
    val category: FeedbackCategory,
    val text: String,
    val screenshots: List<ByteArray> = emptyList(),

    /** Прикладывать телефонную телеметрию к обращению. Включено по умолчанию. */
    val includeDiagnostics: Boolean = true,

    /** Прикладывать логи приложения. Включено по умолчанию. */
    val includeLogs: Boolean = true,
)
