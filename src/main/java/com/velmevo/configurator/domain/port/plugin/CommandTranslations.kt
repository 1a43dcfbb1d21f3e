package com.velmevo.configurator.domain.port.plugin

/**
 * Словарь локализации описаний команд. Ключом внешнего словаря является имя команды (`SETTINGSM` и т.п.).
 */
interface CommandTranslations {
    /**
     * Загружает переводы описаний команд для языка [language].
     */
    fun load(language: String): Map<String, Map<String, String>>
}
