/*
 * Applies a changed language first and then persists the new settings, returning whatever the
 * repository's save returns.
 */
package com.velmevo.configurator.domain.usecase.appSettings

import com.velmevo.configurator.domain.models.AppSettings
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository

import javax.inject.Inject

class SaveAppSettingsUseCase @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val changeLanguageUseCase: ChangeLanguageUseCase
) {
    suspend fun execute(
        newSettings: AppSettings,
        oldSettings: AppSettings,
        onLog: (String) -> Unit = {}
    ): AppSettings {
        // Comparing with the old settings skips a redundant language switch when only other fields
        // changed; the switch happens before saving, so it stays applied even if the save then
        // fails.
        if (newSettings.languageIndex != oldSettings.languageIndex) {
            changeLanguageUseCase.execute(newSettings.languageIndex)
        }
        return appSettingsRepository.saveSettings(newSettings)
    }
}
