package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.port.chat.HostTool
import com.velmevo.configurator.domain.port.device.DeviceState

/**
 * Which tools make sense over *this* device's transport.
 *
 * When the transport capabilities are unknown, the full catalogue is offered.
 * Otherwise the live diagnostics are dropped if the transport has no
 * diagnostics, and `device_sendCommand` is dropped if it cannot carry text
 * commands. Filtering here keeps the model from proposing an action the
 * transport cannot perform.
 */
class AvailableTools(
    private val all: List<HostTool>,
    private val deviceState: DeviceState,
) {
    operator fun invoke(): List<HostTool> {
        // Unknown capabilities mean no filtering at all.
        val caps = deviceState.snapshot().capabilities ?: return all
        // Tools outside the two filtered groups are always kept.
        return all.filter { tool ->
            when (tool.definition.name) {
                in DIAGNOSTIC_TOOLS -> caps.diagnostics
                SEND_COMMAND -> caps.textCommands
                else -> true
            }
        }
    }

    /** Why a tool is hidden, for feeding back when the model names one anyway. */
    fun unavailableReason(name: String): String? {
        // Returns null when capabilities are unknown, since invoke then hides nothing. It also
        // returns null for any tool that is not filtered.
        val caps = deviceState.snapshot().capabilities ?: return null
        return when {
            // These conditions must stay in step with the filter in invoke, or a hidden tool gets
            // no explanation.
            name in DIAGNOSTIC_TOOLS && !caps.diagnostics ->
                "Живая диагностика недоступна по этому подключению. Скажи человеку подключить прибор по USB или Bluetooth."
            name == SEND_COMMAND && !caps.textCommands ->
                "Это подключение не передаёт текстовые команды."
            else -> null
        }
    }

    private companion object {
        const val SEND_COMMAND = "device_sendCommand"

        /**
         * Entries must equal tool.definition.name exactly.
         */
        val DIAGNOSTIC_TOOLS = setOf(
            "diagnostic_start", "diagnostic_stop", "diagnostic_getStatus",
            "diagnostic_getChannels", "diagnostic_getBuffer", "diagnostic_search",
        )
    }
}
