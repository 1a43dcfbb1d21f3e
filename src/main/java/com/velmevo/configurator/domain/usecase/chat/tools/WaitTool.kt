/*
 * Pauses for a model-chosen number of seconds through the injected sleep function, which defaults
 * to coroutine delay, then reports how long it waited.
 */
package com.velmevo.configurator.domain.usecase.chat.tools

import com.velmevo.configurator.domain.model.chat.ToolArgs
import com.velmevo.configurator.domain.model.chat.ToolDefinition
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolOutcome

import kotlinx.coroutines.delay

/**
 * Пауза.
 *
 * Ждёт заданное число секунд (от 1 до 120, по умолчанию 5), чтобы модель могла
 * дать прибору время перед следующей проверкой.
 */
class WaitTool(
    private val sleep: suspend (Long) -> Unit = { delay(it) },
) : HostTool {

    override val definition = ToolDefinition(
        name = "wait",
        description = "Pause before checking something that needs time to accumulate (diagnostics after a start, a device reply after a command). Prefer ONE wait and one check over polling the same tool repeatedly.",
        parametersJson = """
            {"type":"object","properties":{
              "seconds":{"type":"number","description":"How long to wait (1-120, default 5)."}
            },"required":[]}
        """.trimIndent(),
    )

    override suspend fun execute(args: ToolArgs): ToolOutcome {
        // When args.int yields null the default of 5 applies; coerceIn then clamps, so 0 becomes 1
        // and 300 becomes 120.
        val seconds = (args.int("seconds") ?: DEFAULT_SECONDS)
            .coerceIn(1, MAX_SECONDS)
        // Multiplying by a Long literal keeps the millisecond value in Long; at most this is
        // 120_000 ms.
        sleep(seconds * 1_000L)
        // Reports the clamped value, not the requested one.
        return ToolOutcome.ok("Прошло $seconds с.")
    }

    private companion object {
        const val DEFAULT_SECONDS = 5
        const val MAX_SECONDS = 120
    }
}
