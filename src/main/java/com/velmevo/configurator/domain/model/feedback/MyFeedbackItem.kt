package com.velmevo.configurator.domain.model.feedback

/** Одно обращение из «моих обращений». */
data class MyFeedbackItem(
    /** Полный id. */
    val id: String,
    val shortId: String,
    /** Сниппет исходного текста. */
    val text: String,
    /** Код категории сервера. */
    val category: String,
    val status: MyFeedbackStatus,
    val createdAt: Long,
    val lastSupportCommentAt: Long?,
    val commentsCount: Int?,
    val specialBuild: SpecialBuild?,
)
