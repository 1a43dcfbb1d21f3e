/*
 * Holds the app-wide state as one immutable AppState inside a MutableStateFlow and exposes it
 * read-only. Each update method replaces one field with copy inside update, which retries against
 * the latest value, so concurrent updates to different fields are not lost. Because StateFlow
 * skips equal values, setting a field to its current value emits nothing.
 */
package com.velmevo.configurator.data.repositoryImpl

import com.velmevo.configurator.domain.models.AppState
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.models.FilteredXmlConfig
import com.velmevo.configurator.domain.repository.AppStateRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AppStateRepositoryImpl @Inject constructor() : AppStateRepository {
    private val _state = MutableStateFlow(AppState())
    override val state: StateFlow<AppState> = _state.asStateFlow()

    override fun updateConnectionState(state: ConnectionState) {
        _state.update { it.copy(connectionState = state) }
    }

    override fun updateConnectionType(type: ConnectionType) {
        _state.update { it.copy(connectionType = type) }
    }

    override fun updateDeviceInfo(info: DeviceInfo?) {
        _state.update { it.copy(deviceInfo = info) }
    }

    override fun updateUnitName(name: String?) {
        _state.update { it.copy(unitName = name) }
    }

    override fun updateFilteredConfig(config: FilteredXmlConfig?) {
        _state.update { it.copy(config = config) }
    }

    override fun clearAll() {
        // Plain assignment is enough here because the new value ignores the old one and every
        // field returns to its default.
        _state.value = AppState()
    }
}
