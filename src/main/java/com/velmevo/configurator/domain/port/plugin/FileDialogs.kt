package com.velmevo.configurator.domain.port.plugin

/**
 * Системные файловые диалоги. Каждый метод открывает системный диалог и приостанавливается
 * до выбора пользователя — `null` означает отмену.
 *
 * Ссылки возвращаются сырыми (например, content-URI); чтение/запись самих файлов идёт через [UserFiles].
 */
interface FileDialogs {
    /** Выбрать один файл (импорт/слияние конфигурации). */
    suspend fun openFile(mimeTypes: List<String>): String?

    /** Выбрать несколько файлов одновременно. */
    suspend fun openFiles(mimeTypes: List<String>): List<String>?

    /** Создать/перезаписать файл по ссылке, возвращаемой диалогом (экспорт). */
    suspend fun saveFile(defaultName: String?, mimeType: String?): String?
}
