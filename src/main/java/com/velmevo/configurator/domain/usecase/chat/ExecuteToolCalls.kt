package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.StreamChunk
import com.velmevo.configurator.domain.model.chat.ToolCall
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.ToolArgsParser
import com.velmevo.configurator.domain.port.chat.ToolOutcome
import java.util.concurrent.CancellationException

/**
 * Executes one turn's batch of the model's tool calls.
 *
 * Every call is gated by the circuit breaker first: once a guard trips the whole batch stops
 * immediately and the returned [ToolExecution] carries the breaker's verdict. Above
 * [maxPerMessage] calls in a single message the extras are not executed; the first of them is
 * answered with a failure explaining the cap, the rest are dropped.
 *
 * One failing call never aborts the batch: its [ToolOutcome] carries the error and the model
 * reads it in the next request, so it can correct its arguments.
 */
class ExecuteToolCalls(
    private val tools: () -> List<HostTool>,
    private val argsParser: ToolArgsParser,
    private val breaker: ChatCircuitBreaker,
    private val maxPerMessage: Int = MAX_PER_MESSAGE,
) {

    internal suspend operator fun invoke(
        calls: List<ToolCall>,
        emit: suspend (StreamChunk) -> Unit = {},
    ): ToolExecution {
        val executed = mutableListOf<ToolCall>()
        val answers = mutableListOf<ToolAnswer>()

        calls.forEachIndexed { index, call ->
            when {
                // With the default cap of 25 and 30 calls, indexes 0–24 run, index 25 gets the cap
                // failure and 26–29 get no answer at all. The capped call is listed in executed so
                // it stays paired with its answer.
                index >= maxPerMessage -> if (index == maxPerMessage) {
                    executed += call
                    answers += ToolAnswer(call, ToolOutcome.failed(capMessage()))
                }

                else -> {
                    // The call is recorded before the check, so the guard counts it too. On a stop
                    // it is neither run nor listed, while earlier results are still returned.
                    breaker.recordCall(call.name, call.argumentsJson)
                    val verdict = breaker.check()
                    // forEachIndexed is inline, so this return leaves invoke itself, not just the
                    // lambda.
                    if (verdict.stop) return ToolExecution(executed, answers, verdict)

                    emit(StreamChunk.ToolStarted(call.id, call.name, call.argumentsJson))
                    val outcome = execute(call)
                    breaker.recordResult(outcome.ok)
                    emit(StreamChunk.ToolFinished(call.id, call.name, outcome.ok, outcome.content))

                    executed += call
                    answers += ToolAnswer(call, outcome)
                }
            }
        }
        return ToolExecution(executed, answers)
    }

    private suspend fun execute(call: ToolCall): ToolOutcome {
        // Read on every call, so a tool set that changes mid-batch is seen; the unknown-tool
        // message lists this same snapshot.
        val tools = tools()
        val tool = tools.firstOrNull { it.definition.name == call.name }
            ?: return ToolOutcome.failed(unknownToolMessage(call.name, tools))

        // Returns from execute with a failure, so the tool never runs on unparsable arguments.
        val args = argsParser.parse(call.argumentsJson).getOrElse { error ->
            return ToolOutcome.failed(
                "Аргументы не разобраны: ${error.message ?: "неверный JSON"}. " +
                    "Пришли аргументы одним корректным объектом JSON.",
            )
        }

        return try {
            tool.execute(args)
        } catch (cancelled: CancellationException) {
            // Cooperative cancellation must propagate instead of being turned into a tool failure.
            throw cancelled
        } catch (error: Exception) {
            // A failing tool is reported to the model rather than rethrown - the model reads the
            // error in its next turn and can adjust.
            ToolOutcome.failed(error.message ?: "Инструмент завершился ошибкой")
        }
    }

    private fun capMessage(): String =
        "Слишком много вызовов в одном сообщении: предел — $maxPerMessage. " +
            "Остальные вызовы отброшены и НЕ исполнены. Вызывай не больше $maxPerMessage " +
            "инструментов за раз и начни с самого нужного."

    private fun unknownToolMessage(name: String, available: List<HostTool>): String =
        "Инструмента \"$name\" сейчас нет. Не вызывай его снова. Доступны только: " +
            available.joinToString(", ") { it.definition.name } + "."

    companion object {
        /** Default cap on executed tool calls per model message. */
        const val MAX_PER_MESSAGE = 25
    }
}
