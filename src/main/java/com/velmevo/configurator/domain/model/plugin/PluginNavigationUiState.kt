package com.velmevo.configurator.domain.model.plugin

/** Состояние навигации для отображения вкладок плагинов. */
sealed interface PluginNavigationUiState {
    data object Loading : PluginNavigationUiState
    data class Ready(
        val entries: List<NavEntry>,
        /** Выбранный таб: key записи навигации. */
        val selectedKey: String?,
        /** ID активного plugin-таба (null — нет). */
        val activePluginId: String?,
        /** ID готовых плагинов. */
        val readyPluginIds: Set<String>,
        val badges: Map<String, PluginBadge> = emptyMap(),
    ) : PluginNavigationUiState {
        /**
         * Null when selectedKey is null or matches no entry; if several entries share the key, the
         * first one wins.
         */
        val selectedEntry: NavEntry?
            get() = entries.find { it.key == selectedKey }
    }
}
