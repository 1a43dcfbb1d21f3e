package com.velmevo.configurator.vms

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.velmevo.configurator.domain.models.AppSettings
import com.velmevo.configurator.domain.usecase.appSettings.GetAppSettingsUseCase
import com.velmevo.configurator.domain.usecase.appSettings.SaveAppSettingsUseCase

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * App settings: the stored values as state, and saving of changed values. MainActivity reads the
 * theme from here; the settings screen edits the rest.
 */
@HiltViewModel
class AppSettingsViewModel @Inject constructor(
    getAppSettingsUseCase: GetAppSettingsUseCase,
    private val saveAppSettingsUseCase: SaveAppSettingsUseCase,
) : ViewModel() {

    /**
     * Starts from the defaults (dark theme) until storage emits; kept while the view model lives.
     */
    val appSettings: StateFlow<AppSettings> = getAppSettingsUseCase.execute()
        .stateIn(viewModelScope, SharingStarted.Eagerly, AppSettings())

    /**
     * Saves [newSettings]; the language is switched only when its index differs from the current
     * one. The stored values come back through [appSettings].
     */
    fun update(newSettings: AppSettings) {
        val old = appSettings.value
        if (newSettings == old) return
        viewModelScope.launch {
            saveAppSettingsUseCase.execute(newSettings, old)
        }
    }
}
