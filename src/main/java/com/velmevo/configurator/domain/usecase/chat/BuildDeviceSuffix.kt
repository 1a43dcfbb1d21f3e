package com.velmevo.configurator.domain.usecase.chat

import com.velmevo.configurator.domain.model.chat.DeviceSnapshot
import com.velmevo.configurator.domain.port.device.DeviceState

/**
 * The dynamic tail of the system prompt, resolved **per call**.
 *
 * The device it describes can change between messages — the user may
 * connect or drop the link mid-conversation — so this reads the LIVE device
 * snapshot at call time and appends the transport capabilities summary.
 */
class BuildDeviceSuffix(private val deviceState: DeviceState) {

    operator fun invoke(): String = describe(deviceState.snapshot())

    private fun describe(snapshot: DeviceSnapshot): String {
        // When disconnected, only this header is emitted, with no name or capabilities.
        if (!snapshot.connected) return NOT_CONNECTED

        // Null parts are dropped. For example, name "X", firmware "1.2" and transport USB give "X
        // | прошивка 1.2 | usb".
        val deviceLine = listOfNotNull(
            snapshot.name,
            snapshot.firmware?.let { "прошивка $it" },
            snapshot.transport?.name?.lowercase(),
        ).joinToString(" | ").ifEmpty { "прибор представился не полностью" }

        return buildString {
            append("## Device: Connected\n")
            append(deviceLine)
            // The capabilities summary is added only when capabilities are known.
            snapshot.capabilities?.let { append("\n").append(it.summary) }
        }
    }

    private companion object {
        const val NOT_CONNECTED = "## Device: Not connected"
    }
}
