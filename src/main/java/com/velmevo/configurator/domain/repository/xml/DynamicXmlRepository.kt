/*
 * Declares a suspending load of AllScreens chosen by a DeviceInfo; @Throws makes the JVM method
 * declare the checked exception for Java callers.
 */
package com.velmevo.configurator.domain.repository.xml

import com.velmevo.configurator.domain.models.AllScreens
import com.velmevo.configurator.domain.models.DeviceInfo

import java.io.FileNotFoundException

import kotlin.jvm.Throws

interface DynamicXmlRepository {
    /** @throws FileNotFoundException если XML файл не найден */
    @Throws(FileNotFoundException::class)
    suspend fun load(deviceInfo: DeviceInfo): AllScreens
}
