/*
 * Sealed UI state: loading, no data, or loaded filtered lists with status values.
 */
package com.velmevo.configurator.domain.models

// Стани UI
sealed class DeviceUiState {
    object Loading : DeviceUiState()
    object NoData : DeviceUiState()
    /**
     * statusValues defaults to an empty map, so callers may omit it.
     */
    data class Loaded(
        val statusItems: List<FilteredElement<StatusItem>>,
        val diagnosticItems: List<FilteredElement<DiagnosticItem>>,
        val settingsGroups: List<FilteredElement<SettingsGroup>>,
        val statusValues: Map<String, String> = emptyMap(),   // ключ -> значение
    ) : DeviceUiState()
}
