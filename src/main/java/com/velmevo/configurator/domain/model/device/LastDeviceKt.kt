@file:JvmName("LastDeviceKt")

package com.velmevo.configurator.domain.model.device

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.BleDevice
import com.velmevo.configurator.domain.models.ConnectionType

/**
 * Запись о последнем устройстве из подключения, или `null`, если
 * [ConnectionRequest.deviceId] не задан.
 */
fun lastDeviceOf(request: ConnectionRequest): LastDevice? {
    return request.deviceId?.let { LastDevice(it, request.type) }
}

/**
 * Запрос на переподключение к последнему устройству. BLE-запрос строится
 * только если устройство [inRange] задано и доступно. TCP — всегда.
 * USB и [ConnectionType.NONE] — никогда.
 */
fun lastDeviceRequest(
    last: LastDevice,
    inRange: BleDevice?,
): ConnectionRequest? = when (last.type) {
    // An absent or unavailable device yields null. The request takes the scanned device's id and
    // name, not last.deviceId.
    ConnectionType.BLE -> inRange
        ?.takeIf { it.isAvailable }
        ?.let { ConnectionRequest.Ble(it.deviceId, it.name) }
    // REMOTE always reconnects by the stored deviceId.
    ConnectionType.REMOTE -> ConnectionRequest.Remote(last.deviceId)
    // TCP ignores deviceId and uses default Tcp() settings.
    ConnectionType.TCP -> ConnectionRequest.Tcp()
    ConnectionType.USB, ConnectionType.NONE -> null
}
