package com.velmevo.configurator.domain.repository.ble

/**
 * Интерфейс для репозитория сборки пакетов
 */
interface PacketAssemblerRepository {

    /**
     * Добавляет новый байтовый блок в сборщик и возвращает полные кадры,
     * извлечённые из текущего содержимого буфера.
     */
    fun append(chunk: ByteArray): List<ByteArray>

    /**
     * Очищает внутренний буфер побайтовых данных, удаляя все накопленные но не извлечённые кадры.
     */
    fun reset()
}
