package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.ToolCall
import com.velmevo.configurator.domain.port.chat.ToolOutcome

/** Исход одного клиентского вызова. */
internal data class ToolAnswer(val call: ToolCall, val outcome: ToolOutcome)
