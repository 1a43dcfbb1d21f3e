package com.velmevo.configurator.domain.usecase.appSettings

import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository

import javax.inject.Inject

class GetDefaultLanguageUseCase @Inject constructor(
    private val appLocaleRepository: AppLocaleRepository
) {
    fun execute(): Int {
        // Lowercased so "RU" also maps to 0; any code other than ru, es or pt (or none) falls back
        // to index 1.
        val systemLang = appLocaleRepository.getLanguageCode()?.lowercase()
        // Индексы языков: 0 — ru, 1 — en, 2 — es, 3 — pt
        val defaultIndex = when (systemLang) {
            "ru" -> 0
            "es" -> 2
            "pt" -> 3
            else -> 1
        }
        // Применяем язык по умолчанию
        appLocaleRepository.changeLanguage(defaultIndex)
        return defaultIndex
    }
}
