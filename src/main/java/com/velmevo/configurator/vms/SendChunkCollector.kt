package com.velmevo.configurator.vms

import com.velmevo.configurator.domain.model.chat.StreamChunk
import kotlinx.coroutines.flow.FlowCollector

/**
 * Коллектор потока чанков, привязанный к сессии хода: каждый чанк
 * передаётся в [ChatViewModel.onChunk] вместе с сессией, в которой начат ход.
 */
private class SendChunkCollector(
    private val viewModel: ChatViewModel,
    private val turnSession: String?,
) : FlowCollector<StreamChunk> {
    /**
     * Each chunk carries the session fixed at construction, even if the open session changes
     * during the stream.
     */
    override suspend fun emit(value: StreamChunk) {
        viewModel.onChunk(value, turnSession)
    }
}
