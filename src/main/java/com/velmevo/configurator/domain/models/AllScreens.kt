/*
 * Groups the item lists for the status, diagnostic and settings pages.
 */
package com.velmevo.configurator.domain.models

data class AllScreens(
    val statusPage: List<StatusItem>,
    val diagnosticPage: List<DiagnosticItem>,
    val settingsPage: List<SettingsGroup>
)
