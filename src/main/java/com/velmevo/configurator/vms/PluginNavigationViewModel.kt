/*
 * Runs the host's plugin shell: on creation it loads plugin manifests, sets up their containers in
 * viewModelScope, starts listening for plugins that report ready, starts rebuilding the menu, and
 * starts the event bridges. Every change in device family, transport, the ready set or badges
 * rebuilds the menu entries and publishes a Ready state, keeping the current selection when it is
 * still present. A plugin is activated only once it is both selected and ready, and
 * activatedPluginId stops repeat activations. A separate shell-view state tracks the view shown
 * over plugin content and whether the startup frame is still showing.
 */
package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import com.velmevo.configurator.domain.model.plugin.DeviceFamily
import com.velmevo.configurator.domain.model.plugin.NavEntry
import com.velmevo.configurator.domain.model.plugin.PluginBadge
import com.velmevo.configurator.domain.model.plugin.PluginNavigationUiState
import com.velmevo.configurator.domain.model.shell.STARTUP_SHELL_VIEW
import com.velmevo.configurator.domain.model.shell.ShellView
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.plugin.PluginManifest
import com.velmevo.configurator.domain.port.plugin.PluginUiState
import com.velmevo.configurator.domain.port.plugin.PluginsConfigSource
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.usecase.adapter.plugin.ActivatePluginUseCase
import com.velmevo.configurator.domain.usecase.adapter.plugin.DestroyPluginsUseCase
import com.velmevo.configurator.domain.usecase.adapter.plugin.InitPluginContainersUseCase
import com.velmevo.configurator.domain.usecase.adapter.plugin.LoadPluginManifestsUseCase
import com.velmevo.configurator.domain.usecase.adapter.plugin.StartEventBridgesUseCase
import com.velmevo.configurator.domain.usecase.adapter.plugin.StopEventBridgesUseCase
import com.velmevo.configurator.domain.usecase.plugin.BuildNavEntries
import com.velmevo.configurator.domain.usecase.plugin.deviceLandingEntry
import com.velmevo.configurator.domain.usecase.plugin.ObserveConnectionTransport
import com.velmevo.configurator.domain.usecase.plugin.ObserveDeviceFamily
import com.velmevo.configurator.plugin.PluginReadySource

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Composition Root плагинной оболочки хоста.
 */
@HiltViewModel
class PluginNavigationViewModel @Inject constructor(
    private val loadManifests: LoadPluginManifestsUseCase,
    private val pluginsConfig: PluginsConfigSource,
    private val buildNavEntries: BuildNavEntries,
    private val observeDeviceFamily: ObserveDeviceFamily,
    private val observeTransport: ObserveConnectionTransport,
    private val initContainers: InitPluginContainersUseCase,
    private val activatePlugin: ActivatePluginUseCase,
    private val destroyPlugins: DestroyPluginsUseCase,
    private val startEventBridges: StartEventBridgesUseCase,
    private val stopEventBridges: StopEventBridgesUseCase,
    private val pluginReady: PluginReadySource,
    private val uiState: PluginUiState,
    private val log: LoggerRepository,
) : ViewModel() {

    /**
     * Holds one snapshot of the four combined inputs; since ::Menu is passed to combine by
     * position, the field order must match the order of the flows there.
     */
    private data class Menu(
        val family: DeviceFamily?,
        val transport: ConnectionType?,
        val ready: Set<String>,
        val badges: Map<String, PluginBadge>,
    )

    /**
     * Stays Loading until the first menu build, and while it is Loading, selectEntry and
     * onDeviceAttached do nothing.
     */
    private val _state = MutableStateFlow<PluginNavigationUiState>(PluginNavigationUiState.Loading)
    val state: StateFlow<PluginNavigationUiState> = _state.asStateFlow()

    private val _shellView = MutableStateFlow<ShellView>(STARTUP_SHELL_VIEW)
    val shellView: StateFlow<ShellView> = _shellView.asStateFlow()

    /** Первый кадр startup-фазы: контент ещё не открывали. */
    private val _atStartupView = MutableStateFlow(true)
    val atStartupView: StateFlow<Boolean> = _atStartupView.asStateFlow()

    /**
     * Filled once in init before any coroutine starts, so the menu collector always reads the
     * loaded list.
     */
    private var manifests: List<PluginManifest> = emptyList()
    /** Плагин, активированный последним. */
    private var activatedPluginId: String? = null
    /**
     * Плагины, сообщившие о готовности через `pluginReady`. Гейт активации в
     * [PluginNavigationUiState.Ready.readyPluginIds].
     */
    private val readyPluginIds = MutableStateFlow<Set<String>>(emptySet())

    /**
     * Order matters: manifests must be loaded before initContainers receives them and before the
     * menu collector reads the field.
     */
    init {
        // 1. Загрузка манифестов плагинов.
        manifests = loadManifests()
        log.i(TAG, "манифестов загружено: ${manifests.size}")

        // 2. Контейнеры плагинов в scope ViewModel.
        initContainers(manifests, viewModelScope)

        // 3. Издания pluginReady -> readyPluginIds.
        collectReadiness()

        // 4. Сборка меню и мосты событий.
        observeNavigation()
        startEventBridges(viewModelScope)
    }

    /**
     * Меню пересобирается из семейства устройства, транспорта, готовых плагинов и бейджей.
     */
    private fun observeNavigation() {
        viewModelScope.launch {
            // combine waits until every source has emitted once, so the state stays Loading until
            // the family, transport and badge flows have each produced a value; readyPluginIds
            // emits at once because it is a StateFlow.
            combine(
                observeDeviceFamily(),
                observeTransport(),
                readyPluginIds,
                uiState.badges,
                ::Menu,
            ).collect { (family, transport, ready, badges) ->
                val entries = buildNavEntries(
                    manifests = manifests,
                    config = pluginsConfig.load(),
                    deviceFamily = family,
                    transport = transport,
                )
                // Keeps the selection across rebuilds; for example, if "b" was selected and a
                // transport change removes "b", toReady falls back to the first entry.
                val currentKey = (_state.value as? PluginNavigationUiState.Ready)?.selectedKey
                val nextState = toReady(entries, currentKey ?: entries.firstOrNull()?.key, ready, badges)
                _state.value = nextState
                // The state is published first, then activation is tried against that same state.
                activateIfReady(nextState)
            }
        }
    }

    /** Слушатель издания pluginReady (см. [readyPluginIds]). */
    private fun collectReadiness() {
        viewModelScope.launch {
            pluginReady.pluginReady.collect { pluginId ->
                log.d(TAG, "плагин готов: $pluginId")
                // Ids are only added, never removed, and adding an id twice changes nothing. The
                // new set re-triggers the menu build, which activates a selected plugin that was
                // waiting.
                readyPluginIds.update { it + pluginId }
            }
        }
    }

    /** Активирует окружение выбранного плагина, когда он уже готов; идемпотентно. */
    private fun activateIfReady(state: PluginNavigationUiState.Ready) {
        // Example: the user selects plugin "p" before it is ready, so the check below returns.
        // Later "p" reports ready, the rebuild keeps the selection, and this call activates it.
        val pluginId = state.activePluginId ?: return
        if (pluginId == activatedPluginId) return
        if (pluginId !in state.readyPluginIds) return     // компонент ещё не вставлен — ждём
        activatePlugin(previousId = activatedPluginId, newId = pluginId)
        activatedPluginId = pluginId
    }

    /**
     * Deactivates the plugin but keeps activatedPluginId, so onAppForegrounded knows which plugin
     * to bring back.
     */
    fun onAppBackgrounded() {
        activatedPluginId?.let { activatePlugin.deactivate(it) }
    }

    fun onAppForegrounded() {
        // previousId is null because the plugin was already deactivated when the app went to the
        // background.
        activatedPluginId?.let { activatePlugin.invoke(previousId = null, newId = it) }
    }

    /**
     * Выбор пункта меню.
     */
    fun selectEntry(key: String) {
        val ready = _state.value as? PluginNavigationUiState.Ready ?: return
        // Closing the shell view and clearing the startup flag happen before the same-key check,
        // so tapping the selected entry still dismisses an open view.
        _shellView.value = ShellView.None
        _atStartupView.value = false
        if (ready.selectedKey == key) return
        // A key not in the current entries is ignored.
        val entry = ready.entries.find { it.key == key } ?: return
        val newState = ready.copy(selectedKey = key, activePluginId = entry.pluginId)
        _state.value = newState
        activateIfReady(newState)
    }

    fun onDeviceAttached() {
        // If the state is not Ready or no entry comes back from deviceLandingEntry, only the shell
        // view is closed.
        val entry = (_state.value as? PluginNavigationUiState.Ready)?.entries?.let(::deviceLandingEntry)
        if (entry != null) {
            selectEntry(entry.key)
        } else {
            closeShellView()
        }
    }

    fun openShellView(view: ShellView) {
        // Opening the view that is already shown leaves the startup flag as it is.
        if (view != _shellView.value) _atStartupView.value = false
        _shellView.value = view
    }

    fun toggleShellView(view: ShellView) {
        if (_shellView.value == view) closeShellView() else openShellView(view)
    }

    fun closeShellView() {
        _atStartupView.value = false
        _shellView.value = ShellView.None
    }

    private fun toReady(
        entries: List<NavEntry>,
        selectedKey: String?,
        readyPluginIds: Set<String>,
        badges: Map<String, PluginBadge>,
    ): PluginNavigationUiState.Ready {
        // With no entries, selectedKey and activePluginId are both null, so activateIfReady
        // returns at once.
        val selected = entries.find { it.key == selectedKey } ?: entries.firstOrNull()
        return PluginNavigationUiState.Ready(
            entries = entries,
            selectedKey = selected?.key,
            activePluginId = selected?.pluginId,
            readyPluginIds = readyPluginIds,
            badges = badges,
        )
    }

    /**
     * Event bridges are stopped before the plugins are destroyed.
     */
    override fun onCleared() {
        stopEventBridges()
        destroyPlugins()
        super.onCleared()
    }

    private companion object {
        const val TAG = "PluginNavigationViewModel"
    }
}
