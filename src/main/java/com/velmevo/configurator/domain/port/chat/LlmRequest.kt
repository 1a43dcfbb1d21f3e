/*
 * One model call, holding the model id, system prompt and message list; tool definitions default
 * to none.
 */
package com.velmevo.configurator.domain.port.chat

import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.ToolDefinition

data class LlmRequest(
    val model: String,
    val systemPrompt: String,
    val messages: List<ChatMessage>,
    val tools: List<ToolDefinition> = emptyList(),
)
