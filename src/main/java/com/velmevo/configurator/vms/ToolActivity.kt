/*
 * Records one tool call's arguments, completion, success and result text.
 */
package com.velmevo.configurator.vms

data class ToolActivity(
    val callId: String,
    val name: String,
    val argumentsJson: String,
    val done: Boolean,
    val ok: Boolean,
    val result: String,
)
