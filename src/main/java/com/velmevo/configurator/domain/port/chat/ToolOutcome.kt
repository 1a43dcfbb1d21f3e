/*
 * Tool result made of a success flag and text; the ok and failed factories set the flag.
 */
package com.velmevo.configurator.domain.port.chat

data class ToolOutcome(
    val ok: Boolean,
    val content: String,
) {
    companion object {
        fun ok(content: String) = ToolOutcome(ok = true, content = content)

        fun failed(content: String) = ToolOutcome(ok = false, content = content)
    }
}
