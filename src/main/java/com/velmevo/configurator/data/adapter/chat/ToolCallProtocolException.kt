package com.velmevo.configurator.data.adapter.chat

/** Собранный вызов инструмента не содержит идентификатора или имени. */
internal class ToolCallProtocolException(message: String) : Exception(message)
