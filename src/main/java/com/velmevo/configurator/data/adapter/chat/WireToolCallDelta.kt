package com.velmevo.configurator.data.adapter.chat

/**
 * Фрагмент вызова инструмента с провода; фрагменты с одним индексом собирает [ToolCallAccumulator].
 */
internal data class WireToolCallDelta(
    val index: Int,
    val id: String?,
    val name: String?,
    val argumentsFragment: String?,
)
