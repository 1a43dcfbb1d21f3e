package com.velmevo.configurator.domain.port.chat

/** A model offered by the provider. */
data class LlmModel(
    val id: String,
    /** Context window, when known. */
    val contextWindow: Int? = null,
    /** Whether the model accepts image input. */
    val vision: Boolean = false,
)
