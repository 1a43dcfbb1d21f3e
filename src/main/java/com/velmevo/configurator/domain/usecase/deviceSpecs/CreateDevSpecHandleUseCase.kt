package com.velmevo.configurator.domain.usecase.deviceSpecs

import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecParamsParserRepository
import javax.inject.Inject

/**
 * UseCase для создания DevSpec handle из DeviceInfo.
 *
 * Создаёт нативный handle на основе DeviceInfo через парсер parameters.
 * Делегирует в DevSpecNativeDataSourceRepository → нативная C-библиотека.
 */
class CreateDevSpecHandleUseCase @Inject constructor(
    private val devSpecNativeDataSource: DevSpecNativeDataSourceRepository,
    private val devSpecParamsParserRepository: DevSpecParamsParserRepository
) {
    /**
     * Parsing runs first, so a parser exception propagates before any native object is created.
     * The caller keeps the returned handle, and nothing here releases it.
     */
    operator fun invoke(deviceInfo: DeviceInfo): Long {
        // Парсим параметры
        val params = devSpecParamsParserRepository.parseSpec(deviceInfo)

        // Создаём нативный handle
        return devSpecNativeDataSource.createDeviceSpec(params)
    }
}
