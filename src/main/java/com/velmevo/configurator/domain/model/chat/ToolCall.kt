package com.velmevo.configurator.domain.model.chat

/**
 * Вызов инструмента, запрошенный моделью.
 * @param argumentsJson сырые аргументы вызова как JSON-строка.
 */
data class ToolCall(val id: String, val name: String, val argumentsJson: String)
