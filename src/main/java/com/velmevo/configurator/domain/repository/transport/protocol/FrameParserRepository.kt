package com.velmevo.configurator.domain.repository.transport.protocol

/**
 * Парсер кадров протокола.
 * [feed] подаёт прочитанные данные, [extractFrame] извлекает кадр.
 */
interface FrameParserRepository {

    /** Подаёт прочитанные данные */
    fun feed(data: ByteArray)

    /** Извлечь кадр */
    fun extractFrame(): String?

    /** Сбросить состояние парсера */
    fun clear() {}
}
