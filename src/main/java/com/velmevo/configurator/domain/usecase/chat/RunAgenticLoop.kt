package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.ChatError
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.FinishReason
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.domain.model.chat.StreamChunk
import com.velmevo.configurator.domain.model.chat.TokenUsage
import com.velmevo.configurator.domain.model.chat.ToolCall
import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.chat.LlmRequest
import com.velmevo.configurator.domain.port.chat.LlmStream
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The agentic loop: repeatedly asks the model for a reply, and — whenever the reply ends with
 * tool calls — runs them via [ExecuteToolCalls], appends the results, and asks again, **until the
 * model finishes with text** (or a terminal condition is hit: an error, an interruption, a
 * circuit-breaker stop, or [maxSteps]).
 *
 * Each pass builds a fresh [LlmRequest] from the (growing) effective history, streams it through
 * [LlmStream], and forwards the text immediately. Per-step completions are consumed here; the flow
 * ends with a single [StreamChunk.Completed] or [StreamChunk.Failed]. The [TurnResult] always
 * carries whatever accumulated, so a cancelled/failed turn still persists partial progress.
 */
class RunAgenticLoop(
    private val llm: LlmStream,
    private val tools: () -> List<HostTool>,
    private val executeTools: ExecuteToolCalls,
    private val breaker: ChatCircuitBreaker,
    private val newMessageId: () -> String,
    private val now: () -> Long = { System.currentTimeMillis() },
    private val maxSteps: Int = MAX_STEPS
) {
    internal fun run(
        model: String,
        systemPrompt: String,
        history: List<ChatMessage>,
        isInterrupted: () -> Boolean = { false },
        onResult: (TurnResult) -> Unit = {}
    ): Flow<StreamChunk> = flow {
        val added = mutableListOf<ChatMessage>()
        val text = StringBuilder()
        // Reset per run so breaker state from an earlier turn does not stop this one.
        breaker.reset()

        var reason: FinishReason? = null
        var usage: TokenUsage? = null
        var terminal: ChatError? = null

        try {
        var step = 0
        // Post-increment: with maxSteps = 30 the body runs for steps 1..30, and when the 30th pass
        // loops again the check fails and leaves step at 31. A break leaves step at most maxSteps,
        // so step > maxSteps below means the ceiling was reached.
        while (step++ < maxSteps) {
            terminal = null
            val request = LlmRequest(
                model = model,
                systemPrompt = systemPrompt,
                messages = ChatHistory.sanitizeOrphans(history + added),
                tools = tools().map { it.definition }
            )

            val current = collectStep(request, text) { emit(it) }
            // Usage keeps the latest non-null value across steps. Reason is only overwritten when
            // a step reports one.
            usage = current.usage ?: usage
            current.finishReason?.let { reason = it }

            if (current.error != null) {
                terminal = current.error
                // Partial text from the failed step is kept before ending the turn with the error.
                appendAssistant(added, current.text, emptyList(), current.responseId)
                break
            }

            when (
                val action = ResolveStepAction(
                    interrupted = isInterrupted(),
                    breaker = breaker.check(),
                    calls = current.calls,
                    finishReason = current.finishReason ?: FinishReason.UNKNOWN
                )
            ) {
                is StepAction.Done -> {
                    val note = when (action.reason) {
                        FinishReason.LENGTH -> LENGTH_NOTE
                        FinishReason.CONTENT_FILTER -> CONTENT_FILTER_NOTE
                        else -> null
                    }
                    appendAssistant(added, current.text, emptyList(), current.responseId)
                    // The note is both streamed and stored as its own assistant message, so it
                    // stays in the turn's history.
                    note?.let {
                        emit(StreamChunk.Text("\n\n$it"))
                        appendAssistant(added, it, emptyList())
                    }
                    break
                }

                StepAction.Interrupted -> {
                    appendAssistant(added, current.text, emptyList(), current.responseId)
                    terminal = ChatError.Cancelled
                    break
                }

                is StepAction.Stopped -> {
                    appendAssistant(added, current.text, emptyList(), current.responseId)
                    val note = action.message
                    emit(StreamChunk.Text("\n\n$note"))
                    // Persist the notice so it stays in the turn's history.
                    appendAssistant(added, note, emptyList())
                    break
                }

                is StepAction.ExecuteTools -> {
                    val execution = executeTools(action.calls) { emit(it) }
                    // The assistant message carrying the kept calls is appended before their tool
                    // results, so each result follows the message that issued its call.
                    appendAssistant(added, current.text, execution.keptCalls, current.responseId)
                    execution.answers.forEach { answer ->
                        added += ChatMessage.toolResult(newMessageId(), answer.call.id, answer.outcome.content, now())
                    }
                    if (execution.stopped != null) {
                        // A null stop message yields an empty note: only the separator is emitted,
                        // and appendAssistant skips the blank text.
                        val note = execution.stopped.message.orEmpty()
                        emit(StreamChunk.Text("\n\n$note"))
                        appendAssistant(added, note, emptyList())
                        break
                    }
                    // otherwise: loop again with the tool results in context
                }
            }
        }

            if (step > maxSteps && terminal == null) {
                val note = "Ход прерван: сделано $maxSteps шагов. Подведи итог тем, что известно."
                emit(StreamChunk.Text("\n\n$note"))
                appendAssistant(added, note, emptyList())
            }

            val error = terminal
            if (error != null) emit(StreamChunk.Failed(error))
                else emit(StreamChunk.Completed(reason ?: FinishReason.UNKNOWN, usage))
        } finally {
            // Captured before the history is finalized, so the result reports the last step's
            // finish reason.
            val currentReason = reason
            // Runs on cancellation and exceptions too, so partial streamed text is still persisted
            // and onResult is called once per run.
            if (text.isNotBlank()) appendAssistant(added, text.toString(), emptyList())
            // A turn that appended no message at all, including one that emitted Completed with
            // only blank text, is reported as Cancelled.
            val currentError = terminal ?: cancelledIfEmpty(added)
            onResult(
                TurnResult(
                newMessages = added.toList(),
                finishReason = currentReason,
                usage = usage,
                error = currentError
            )
            )
        }
    }

    private fun cancelledIfEmpty(added: List<ChatMessage>): ChatError? =
        if (added.isEmpty()) ChatError.Cancelled else null

    private fun appendAssistant(added: MutableList<ChatMessage>, text: String, calls: List<ToolCall>, responseId: String? = null) {
        // Persist an assistant message linking its tool calls; skip it if it carries
        // neither text nor calls.
        if (text.isBlank() && calls.isEmpty()) return
        added += ChatMessage(
            id = newMessageId(),
            role = Role.ASSISTANT,
            parts = if (text.isBlank()) emptyList() else ChatMessage.assistant("x", text).parts,
            toolCalls = calls,
            createdAt = now(),
            providerRequestId = responseId
        )
    }

    /**
     * Collects one provider response (one completion turn). Text is forwarded to the consumer as it
     * arrives and accumulated in [text]; tool calls, finish reason, usage, error and response id are
     * captured into the returned [Step].
     */
    private suspend fun collectStep(
        request: LlmRequest,
        text: StringBuilder,
        emit: suspend (StreamChunk) -> Unit
    ): Step {
        var calls: List<ToolCall> = emptyList()
        var reason: FinishReason? = null
        var usage: TokenUsage? = null
        var failure: ChatError? = null
        var responseId: String? = null
        llm.stream(request).collect { chunk ->
            when (chunk) {
                is StreamChunk.Text -> {
                    text.append(chunk.content); emit(chunk)
                }
                is StreamChunk.ToolCallsReady -> calls = chunk.calls
                is StreamChunk.Completed -> {
                    // A Completed without usage or a response id keeps the values already captured
                    // in this step.
                    reason = chunk.reason; usage = chunk.usage ?: usage
                    responseId = chunk.responseId ?: responseId
                }
                is StreamChunk.Failed -> failure = chunk.error
                else -> emit(chunk)
            }
        }
        // The buffer is cleared once a step completes normally, so the finally block only finds
        // text from a step cut off mid-stream (a cancellation or exception inside collect).
        return Step(text.toString(), calls, reason, usage, failure, responseId).also { text.setLength(0) }
    }

    /** One completion's accumulated output. */
    private data class Step(
        val text: String,
        val calls: List<ToolCall>,
        val finishReason: FinishReason?,
        val usage: TokenUsage?,
        val error: ChatError?,
        val responseId: String?
    )

    companion object {
        /** Default ceiling on model steps per turn. */
        const val MAX_STEPS = 30
        const val CONTENT_FILTER_NOTE = "⚠️ Провайдер отказался отвечать на этот запрос."
        const val LENGTH_NOTE = "⚠️ Ответ оборван по пределу длины и закончен не полностью. Попросите продолжить или задайте вопрос у\u0301же."
    }
}
