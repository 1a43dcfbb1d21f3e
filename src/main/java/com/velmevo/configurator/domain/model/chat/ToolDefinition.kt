package com.velmevo.configurator.domain.model.chat

/**
 * Описание инструмента, передаваемое модели (function/tool definition).
 * @param parametersJson JSON-строка формата JSON Schema: `{"type":"object","properties":{...},"required":[...]}`.
 */
data class ToolDefinition(
    val name: String,
    val description: String,
    val parametersJson: String = EMPTY_PARAMETERS,
) {
    companion object {
        /**
         * Object schema with no properties and no required keys, for tools called without
         * arguments.
         */
        const val EMPTY_PARAMETERS = """{"type":"object","properties":{},"required":[]}"""
    }
}
