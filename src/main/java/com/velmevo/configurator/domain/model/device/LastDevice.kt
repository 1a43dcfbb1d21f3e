package com.velmevo.configurator.domain.model.device

import com.velmevo.configurator.domain.models.ConnectionType

/**
 * Последнее подключённое устройство: идентификатор [deviceId] и тип
 * подключения [type].
 */
data class LastDevice(val deviceId: String, val type: ConnectionType)
