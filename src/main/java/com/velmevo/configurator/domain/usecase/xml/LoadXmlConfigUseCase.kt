/*
 * Assembles every screen for a device. The diagnostic and settings pages come from the
 * device-dependent dynamic repository, while the status page comes from the static repository,
 * which takes no device input.
 */
package com.velmevo.configurator.domain.usecase.xml

import com.velmevo.configurator.domain.models.AllScreens
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.repository.xml.DynamicXmlRepository
import com.velmevo.configurator.domain.repository.xml.StaticStatusXmlRepository

import javax.inject.Inject

class LoadXmlConfigUseCase @Inject constructor(
    private val dynamicXmlRepository: DynamicXmlRepository,
    private val staticStatusXmlRepository: StaticStatusXmlRepository
) {
    suspend operator fun invoke(
        deviceInfo: DeviceInfo
    ): AllScreens {
        // The dynamic load runs first, so if it throws, the static status page is never loaded.
        val dynamicScreens = dynamicXmlRepository.load(deviceInfo)
        val statusPage = staticStatusXmlRepository.load()
        return AllScreens(
            statusPage = statusPage,
            diagnosticPage = dynamicScreens.diagnosticPage,
            settingsPage = dynamicScreens.settingsPage
        )
    }
}
