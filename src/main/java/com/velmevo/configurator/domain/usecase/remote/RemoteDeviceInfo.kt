package com.velmevo.configurator.domain.usecase.remote

import com.velmevo.configurator.domain.models.DeviceInfo

/**
 * Паспорт прибора, полученный с сервера, и имя прибора из парка.
 *
 * [unitName] — `null`, если прибора в парке нет или имя там не указано.
 */
data class RemoteDeviceInfo(
    val passport: DeviceInfo,
    val unitName: String?,
)
