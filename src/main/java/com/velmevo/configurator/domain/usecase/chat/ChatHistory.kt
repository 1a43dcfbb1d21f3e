package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.MessagePart
import com.velmevo.configurator.domain.model.chat.Role
import com.velmevo.configurator.domain.model.chat.ToolCall

/**
 * Pure (no I/O) conversation-history maintenance: token estimation,
 * removal of orphaned tool pairings and trimming to a token budget.
 *
 * The token estimate is a deliberate approximation (~4 chars per token) with
 * a stable ~4-token per-message overhead; an image part is flat-costed. It
 * exists to decide *when* to trim, not to be exact.
 */
object ChatHistory {

    private const val CHARS_PER_TOKEN = 4
    private const val PER_MESSAGE_OVERHEAD = 4

    /** Flat approximate character cost of one image part. */
    private const val IMAGE_CHARS = 4_000

    fun estimateTokens(messages: List<ChatMessage>): Int =
        messages.sumOf { estimateTokens(it) }

    fun estimateTokens(message: ChatMessage): Int {
        val chars = message.text.length +
            message.parts.count { it is MessagePart.Image } * IMAGE_CHARS +
            message.toolCalls.sumOf { it.name.length + it.argumentsJson.length }
        // Integer division truncates: 10 text chars give 10 / 4 = 2, plus 4 overhead = 6 tokens;
        // one image adds 4,000 / 4 = 1,000.
        return chars / CHARS_PER_TOKEN + PER_MESSAGE_OVERHEAD
    }

    /**
     * Removes structurally invalid tool pairings: a Tool message whose
     * `toolCallId` was not declared by the nearest preceding assistant
     * message (any USER, SYSTEM or ASSISTANT message closes the answer-legal
     * window of the previous assistant), and assistant tool calls that get no
     * valid answer. Keeps only the first answer per id. An assistant message
     * left with no calls *and* blank text is dropped entirely. Pure.
     */
    fun sanitizeOrphans(messages: List<ChatMessage>): List<ChatMessage> {
        val answers = validAnswers(messages)
        return buildList {
            messages.forEachIndexed { index, message ->
                when (message.role) {
                    Role.ASSISTANT -> {
                        val kept = message.toolCalls.filter { it.id in answers.callIds }
                        // Returning from the lambda skips this message, like continue; an
                        // assistant with text but no surviving calls is still kept.
                        if (kept.isEmpty() && message.text.isBlank()) return@forEachIndexed
                        // The original instance is reused when no call was filtered out.
                        add(if (kept.size == message.toolCalls.size) message
                        else message.copy(toolCalls = kept))
                    }
                    Role.TOOL -> {
                        // Checked by index, not id, so a second answer to the same call id is
                        // dropped.
                        if (index in answers.indices) add(message)
                    }
                    Role.USER, Role.SYSTEM -> add(message)
                }
            }
        }
    }

    /**
     * A tool message is "answered" only if its `toolCallId` was declared by
     * the most recent assistant message before it, with no USER/SYSTEM
     * message in between, and is seen for the first time. Every assistant
     * message replaces the set of open call ids with its own calls.
     */
    private fun validAnswers(messages: List<ChatMessage>): ValidAnswers {
        val indices = mutableSetOf<Int>()
        val valid = mutableSetOf<String>()
        var inWindow = mutableSetOf<String>()
        messages.forEachIndexed { index, message ->
            when (message.role) {
                // A new assistant message closes every call still open from the previous one.
                Role.ASSISTANT -> inWindow = message.toolCalls.mapTo(mutableSetOf()) { it.id }
                Role.TOOL -> {
                    val id = message.toolCallId
                    if (id != null && id in inWindow) {
                        // Removing the id makes any later answer to the same call invalid.
                        inWindow.remove(id)
                        valid.add(id)
                        indices.add(index)
                    }
                }
                Role.USER, Role.SYSTEM -> inWindow = mutableSetOf()
            }
        }
        return ValidAnswers(indices, valid)
    }

    private data class ValidAnswers(val indices: Set<Int>, val callIds: Set<String>)

    /**
     * Drops whole groups from the front until [estimateTokens] ≤ [maxTokens].
     * A group is a non-tool message followed by its tool answers, so a group
     * never splits an assistant tool-call from its answers.
     *
     * The protected tail starts at the latest USER message and is never
     * trimmed; if there is no USER message, nothing is protected.
     */
    fun trimToFit(messages: List<ChatMessage>, maxTokens: Int): List<ChatMessage> {
        /**
         * An empty or within-budget history is returned as is.
         */
        if (messages.isEmpty() || estimateTokens(messages) <= maxTokens) return messages
        /**
         * Without any USER message this is messages.size, so the tail is empty and every group may
         * be dropped.
         */
        val protectedFrom = protectedFrom(messages)
        var groups = groupsOf(messages.subList(0, protectedFrom))
        val tail = messages.subList(protectedFrom, messages.size)
        while (groups.isNotEmpty()) {
            // Oldest groups are dropped first; the total is re-estimated on each pass.
            val kept = groups.flatten() + tail
            if (estimateTokens(kept) <= maxTokens) return kept
            groups = groups.drop(1)
        }
        // Not even the protected tail fits on its own: send it whole rather
        // than return no tail at all.
        return tail
    }

    private fun protectedFrom(messages: List<ChatMessage>): Int =
        messages.indexOfLast { it.role == Role.USER }.let { if (it < 0) messages.size else it }

    private fun groupsOf(messages: List<ChatMessage>): List<List<ChatMessage>> = buildList {
        var current = mutableListOf<ChatMessage>()
        for (m in messages) {
            if (m.role == Role.TOOL) {
                // A tool message before any non-tool message in the trimmable prefix belongs to no
                // group, so it never appears in a trimmed result.
                if (current.isNotEmpty()) current.add(m) else Unit // orphan tool: drop it from grouping
            } else {
                if (current.isNotEmpty()) add(current)
                current = mutableListOf(m)
            }
        }
        if (current.isNotEmpty()) add(current)
    }
}
