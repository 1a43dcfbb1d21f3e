package com.velmevo.configurator.domain.model.feedback

/** Страница списка + серверный total. */
data class MyFeedbackPage(
    val items: List<MyFeedbackItem>,
    val total: Int,
)
