/*
 * Streams stored app settings, replacing a negative language index with a default chosen from the
 * system language.
 */
package com.velmevo.configurator.domain.usecase.appSettings

import com.velmevo.configurator.domain.models.AppSettings
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetAppSettingsUseCase @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val getDefaultLanguageUseCase: GetDefaultLanguageUseCase
) {
    fun execute(): Flow<AppSettings> {
        return appSettingsRepository.getSettings().map { settings ->
            if (settings.languageIndex < 0) {
                // Runs on every emission that carries a negative index and also applies that
                // language as a side effect; the copy is only emitted, not saved, so storage keeps
                // the negative value.
                settings.copy(languageIndex = getDefaultLanguageUseCase.execute())
            } else {
                settings
            }
        }
    }
}
