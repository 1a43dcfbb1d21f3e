/*
 * Takes an LlmRequest and returns the reply as a Flow of StreamChunk.
 */
package com.velmevo.configurator.domain.port.chat

import com.velmevo.configurator.domain.model.chat.StreamChunk
import kotlinx.coroutines.flow.Flow

interface LlmStream {
    fun stream(request: LlmRequest): Flow<StreamChunk>
}
