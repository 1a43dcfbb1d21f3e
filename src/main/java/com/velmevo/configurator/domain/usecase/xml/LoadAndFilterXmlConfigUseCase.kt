/*
 * Builds the filtered screen configuration for a device. It loads all screens, opens a native
 * device-spec handle, filters the screens against that handle and the user spec, then destroys the
 * handle.
 */
package com.velmevo.configurator.domain.usecase.xml

import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.models.FilteredXmlConfig
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository
import com.velmevo.configurator.domain.usecase.deviceSpecs.CreateDevSpecHandleUseCase

import javax.inject.Inject

class LoadAndFilterXmlConfigUseCase @Inject constructor(
    private val loadXmlConfigUseCase: LoadXmlConfigUseCase,
    private val createDevSpecHandleUseCase: CreateDevSpecHandleUseCase,
    private val filterXmlElementsUseCase: FilterXmlElementsUseCase,
    private val devSpecNativeDataSource: DevSpecNativeDataSourceRepository
) {
    /**
     * Screens are loaded before the handle is created, so a load failure leaves no native handle
     * to free.
     */
    suspend operator fun invoke(deviceInfo: DeviceInfo): FilteredXmlConfig {
        // 1. Загружаем все XML-экраны
        val allScreens = loadXmlConfigUseCase(deviceInfo)

        // 2. Создаём хэндл DevSpec
        val handle = createDevSpecHandleUseCase(deviceInfo)
        val traitsList = devSpecNativeDataSource.getTraitsList(handle)
        // The finally block releases the handle even when filtering throws, because
        // FilterXmlElementsUseCase only borrows it.
        return try {
            // 3. Фильтруем элементы по условиям требований
            filterXmlElementsUseCase(allScreens, handle, deviceInfo.userSpec ?: "")
        } finally {
            // 4. Уничтожаем хэндл
            devSpecNativeDataSource.destroy(handle)
        }
    }
}
