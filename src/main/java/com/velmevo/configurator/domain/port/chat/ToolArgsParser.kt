package com.velmevo.configurator.domain.port.chat

import com.velmevo.configurator.domain.model.chat.ToolArgs

/** Parses a tool's argument JSON. */
interface ToolArgsParser {
    /**
     * Takes the raw argument JSON text and returns ToolArgs inside a Result.
     */
    fun parse(argumentsJson: String): Result<ToolArgs>
}
