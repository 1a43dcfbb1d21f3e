package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.ToolCall

/**
 * Совокупный исход одного круга инструментов.
 *
 * @property keptCalls вызовы, оставленные в этом кругу.
 * @property stopped вердикт, если исполнение пришлось прервать из-за предохранителя; иначе `null`.
 */
internal data class ToolExecution(
    val keptCalls: List<ToolCall>,
    val answers: List<ToolAnswer>,
    val stopped: BreakerVerdict? = null,
)
