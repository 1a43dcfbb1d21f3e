package com.velmevo.configurator.domain.models

/**
 * Результат фильтрации — содержит все страницы с аннотированными элементами.
 */
data class FilteredXmlConfig(
    val statusPage: List<FilteredElement<StatusItem>>,
    val diagnosticPage: List<FilteredElement<DiagnosticItem>>,
    val settingsPage: List<FilteredElement<SettingsGroup>>
)
