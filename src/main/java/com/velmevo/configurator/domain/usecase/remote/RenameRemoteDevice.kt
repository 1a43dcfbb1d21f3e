/*
 * Renames a device through the remote API and returns the API response unchanged, whether it
 * succeeded or not; the app state is changed only after an ok response.
 */
package com.velmevo.configurator.domain.usecase.remote

import com.velmevo.configurator.domain.model.remote.RemoteResponse
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.port.remote.RemoteApi
import com.velmevo.configurator.domain.repository.AppStateRepository
import javax.inject.Inject

/**
 * Переименовывает удалённое устройство. При успехе обновляет имя в состоянии
 * приложения, если сейчас открыто именно это устройство по удалённому подключению.
 */
class RenameRemoteDevice @Inject constructor(
    private val api: RemoteApi,
    private val appState: AppStateRepository,
) {
    suspend operator fun invoke(imei: String, name: String): RemoteResponse<Unit> {
        val response = api.renameDevice(imei, name)
        if (response.ok) {
            val state = appState.state.value
            // Both checks are needed: renaming another IMEI, or the same IMEI opened over a
            // non-remote connection or with no deviceInfo, leaves the name in app state as it is.
            if (state.connectionType == ConnectionType.REMOTE &&
                state.deviceInfo?.imei == imei
            ) {
                appState.updateUnitName(name)
            }
        }
        return response
    }
}
