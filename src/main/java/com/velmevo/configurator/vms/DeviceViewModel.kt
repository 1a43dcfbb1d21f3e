/*
 * Turns the app-wide state from AppStateRepository into a single StateFlow for the device screen.
 * Each new app state cancels the previous inner flow through flatMapLatest. It then either starts
 * polling status values through the use case or emits NoData. Each polled result is wrapped
 * together with the status, diagnostic and settings page lists taken from that state's config. The
 * result is shared in viewModelScope and starts as Loading.
 */
package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.DeviceUiState
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.usecase.statusPage.ObserveStatusValuesUseCase
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

@HiltViewModel
class DeviceViewModel @Inject constructor(
    private val appStateRepository: AppStateRepository,
    private val observeStatusValuesUseCase: ObserveStatusValuesUseCase
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the upstream, and with it the polling, running for 5 seconds
     * after the last collector leaves, so a short gap in collection does not restart the polling;
     * after that the polling stops until a collector returns.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    val uiState: StateFlow<DeviceUiState> = appStateRepository.state
        .flatMapLatest { state ->
            val config = state.config
            // The config is read into a local value so that the null check smart-casts it inside
            // the lambda; a CONNECTED state whose config is still null falls through to NoData.
            if (state.connectionState == ConnectionState.CONNECTED && config != null) {
                // При новом состоянии приложения переключаемся на опрос значений страницы статуса
                observeStatusValuesUseCase(config.statusPage).map { statusValues ->
                    // Каждый раз, когда приходит обновление от опроса,
                    // мы создаем новый, иммутабельный UI State
                    DeviceUiState.Loaded(
                        statusItems = config.statusPage,
                        diagnosticItems = config.diagnosticPage,
                        settingsGroups = config.settingsPage,
                        statusValues = statusValues
                    )
                }
            } else {
                // Если нет соединения или конфига, возвращаем "нулевое" состояние
                flowOf(DeviceUiState.NoData)
            }
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            // Начальное значение, пока AppState еще не пришел
            initialValue = DeviceUiState.Loading
        )
}
