package com.velmevo.configurator.domain.port.plugin

/**
 * Чтение/запись пользовательских файлов по ссылке (URI).
 *
 * Ссылка непрозрачная (content://... или путь): модуль её только хранит и возвращает обратно,
 * ничего не зная о её устройстве.
 */
interface UserFiles {
    /**
     * Читать до [limit] байт — ограниченное чтение (например, определение формата по сигнатуре).
     */
    suspend fun readBytes(uri: String, limit: Int = 4096): ByteArray

    /**
     * Вычитать весь поток до EOF (полный импорт/конвертация).
     */
    suspend fun readAllBytes(uri: String): ByteArray

    /**
     * Прочитать файл по ссылке как текст.
     */
     suspend fun read(uri: String): String

    /**
     * Записать [content] по ссылке (редактор/экспорт).
     */
     suspend fun write(uri: String, content: String): Boolean

    /**
     * Тип документа по ссылке.
     */
    suspend fun mimeType(uri: String): String

    /** Отображаемое имя файла по ссылке. */
    suspend fun displayName(uri: String): String?
}
