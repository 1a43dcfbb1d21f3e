package com.velmevo.configurator.domain.model.feedback

/**
 * Данные, которые приложение подмешивает само (что за прибор, какой плагин активен,
 * под каким логином залогинен).
 */
data class FeedbackMetadata(
    val appVersion: String,
    val os: String,
    val deviceModel: String? = null,
    val firmwareVersion: String? = null,
    val activePlugin: String? = null,
    /** Логин в УК. */
    val ukLogin: String? = null,
    /** UUID аккаунта в УК. */
    val ukCustomerUuid: String? = null,
    /** PRN/sub в УК. */
    val ukSub: String? = null,
)
