package com.velmevo.configurator.domain.usecase.deviceSpecs

import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository
import javax.inject.Inject

/**
 * UseCase для проверки требований совместимости устройства.
 *
 * Делегирует в нативную C-библиотеку через DevSpecNativeDataSourceRepository.
 */
class CheckRequirementsUseCase @Inject constructor(
    private val devSpecNativeDataSource: DevSpecNativeDataSourceRepository
) {
    /**
     * handle is a native DevSpec handle such as CreateDevSpecHandleUseCase returns. requirements
     * is passed through unchanged.
     */
    operator fun invoke(handle: Long, requirements: String): Boolean {
        return devSpecNativeDataSource.checkRequirements(handle, requirements)
    }
}
