package com.velmevo.configurator.domain.repository.appSettings

/**
 * Предоставляет доступ к настройкам языка приложения.
 */
interface AppLocaleRepository {
    /**
     * Изменение языка.
     */
    fun changeLanguage(languageIndex: Int)

    /**
     * Получение текущего языка.
     */
    fun getLanguageCode(): String?
}
