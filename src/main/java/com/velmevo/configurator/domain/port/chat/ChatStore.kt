/*
 * Storage port for chat sessions, per-session message histories, one optional ChatConfig and
 * per-message ratings, with every call wrapped in a Result.
 */
package com.velmevo.configurator.domain.port.chat

import com.velmevo.configurator.domain.model.chat.ChatConfig
import com.velmevo.configurator.domain.model.chat.ChatMessage
import com.velmevo.configurator.domain.model.chat.ChatSession
import com.velmevo.configurator.domain.model.chat.Rating

interface ChatStore {
    suspend fun sessions(): Result<List<ChatSession>>
    /**
     * The Result holds a nullable session, so a call can succeed and still carry no session.
     */
    suspend fun session(id: String): Result<ChatSession?>
    suspend fun saveSession(session: ChatSession): Result<Unit>
    suspend fun deleteSession(id: String): Result<Unit>

    suspend fun history(sessionId: String): Result<List<ChatMessage>>
    /**
     * Takes a list, so one call can append several messages to a session.
     */
    suspend fun appendMessages(sessionId: String, messages: List<ChatMessage>): Result<Unit>
    suspend fun clearHistory(sessionId: String): Result<Unit>

    suspend fun config(): Result<ChatConfig?>
    suspend fun saveConfig(config: ChatConfig): Result<Unit>

    /** Persist a rating on the stored message. */
    suspend fun saveRating(sessionId: String, messageId: String, rating: Rating): Result<Unit>
}
