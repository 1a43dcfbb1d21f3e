/*
 * Forwards a language index to the locale repository unchanged, with no range check here; the save
 * use case calls it only when the index changes.
 */
package com.velmevo.configurator.domain.usecase.appSettings

import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository

import javax.inject.Inject

class ChangeLanguageUseCase @Inject constructor(
    private val appLocaleRepository: AppLocaleRepository
) {
    fun execute(languageIndex: Int) {
        appLocaleRepository.changeLanguage(languageIndex)
    }
}
