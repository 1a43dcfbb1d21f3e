package com.velmevo.configurator.domain.usecase.plugin

import com.velmevo.configurator.domain.model.plugin.DeviceFamily
import com.velmevo.configurator.domain.repository.AppStateRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * Реактивно: семейство подключённого прибора. Источник — [AppStateRepository]:
 * если `deviceInfo` заполнен — [DeviceFamily.VELMEVO], иначе null.
 */
class ObserveDeviceFamily @Inject constructor(
    private val appState: AppStateRepository,
) {
    /**
     * Any non-null deviceInfo maps to VELMEVO. Switching between two connected devices emits
     * nothing, because the family value does not change.
     */
    operator fun invoke(): Flow<DeviceFamily?> =
        appState.state
            .map { state ->
                if (state.deviceInfo != null) DeviceFamily.VELMEVO else null
            }
            .distinctUntilChanged()
}
