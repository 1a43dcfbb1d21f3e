package com.velmevo.configurator.domain.port.chat

import kotlinx.coroutines.flow.Flow

/** The chat pane's width, as a fraction. */
interface ChatPaneWidth {
    /**
     * A Flow, so the pane can follow width changes instead of reading once.
     */
    fun fraction(): Flow<Float?>

    suspend fun save(fraction: Float)
}
