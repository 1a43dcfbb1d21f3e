package com.velmevo.configurator.domain.port.device

/**
 * Domain port для сырого ASCII-транспорта к устройству.
 *
 * Domain экспонирует это единственным методом [send]; фичеры не
 * имеют прямого доступа к порту / парсеру.
 */
interface DeviceCommands {

    /**
     * Отправить [command] и ждать ответ в рамках [timeoutMs].
     * Возвращает [Result.success] с ответом или [Result.failure] при ошибке.
     */
    suspend fun send(command: String, timeoutMs: Long): Result<String>
}
