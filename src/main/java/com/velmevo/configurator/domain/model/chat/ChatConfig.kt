/*
 * Holds chat model settings; context window is optional and vision defaults off.
 */
package com.velmevo.configurator.domain.model.chat

data class ChatConfig(
    val model: String,
    val contextWindow: Int? = null,
    val vision: Boolean = false
)
