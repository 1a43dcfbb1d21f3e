package com.velmevo.configurator.domain.model.chat

import com.velmevo.configurator.domain.models.ConnectionType

/**
 * Immutable snapshot состояния подключённого устройства.
 * [DISCONNECTED] — sentinel для случаев без сессии.
 */
data class DeviceSnapshot(
    val connected: Boolean,
    val name: String? = null,
    val transport: ConnectionType? = null,
    val firmware: String? = null,
    val hardGeneration: Int? = null,
    val bootGeneration: Int? = null,
    val capabilities: TransportCapabilities? = null,
) {
    /**
     * Identity string устройства: name, transport, firmware, hardGeneration и
     * bootGeneration через `|`, отсутствующие поля — пустые строки.
     */
    val identity: String
        get() = listOf(
            name.orEmpty(),
            transport?.name.orEmpty(),
            firmware.orEmpty(),
            hardGeneration?.toString().orEmpty(),
            bootGeneration?.toString().orEmpty(),
        ).joinToString("|")

    companion object {
        // Any snapshot with connected = false and no other fields equals this sentinel. Its
        // identity is four bare pipes; name "A", firmware "1.2" and hardGeneration 7 give
        // "A||1.2|7|".
        val DISCONNECTED = DeviceSnapshot(connected = false)
    }
}
