/*
 * A tool that is described by its ToolDefinition and run with parsed ToolArgs, giving a
 * ToolOutcome.
 */
package com.velmevo.configurator.domain.port.chat

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition

interface HostTool {
    val definition: ToolDefinition
    suspend fun execute(args: ToolArgs): ToolOutcome
}
