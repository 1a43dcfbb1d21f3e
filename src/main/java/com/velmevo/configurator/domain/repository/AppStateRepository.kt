/*
 * Holds one AppState as a StateFlow that observers collect, with a separate setter for each part:
 * connection type, connection state, device info, unit name and filtered config, plus a full
 * reset.
 */
package com.velmevo.configurator.domain.repository

import com.velmevo.configurator.domain.models.AppState
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.models.FilteredXmlConfig
import kotlinx.coroutines.flow.StateFlow

interface AppStateRepository {
    val state: StateFlow<AppState>

    fun updateConnectionType(type: ConnectionType)

    fun updateConnectionState(state: ConnectionState)

    /**
     * Device info, unit name and filtered config all accept null.
     */
    fun updateDeviceInfo(info: DeviceInfo?)

    /**
     * Обновляет имя устройства в состоянии.
     */
    fun updateUnitName(name: String?)

    fun updateFilteredConfig(config: FilteredXmlConfig?)

    fun clearAll()
}
