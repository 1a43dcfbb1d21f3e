package com.velmevo.configurator.domain.port.firmware

import com.velmevo.configurator.domain.model.firmware.FirmwareTarget

/**
 * Приёмник живого прогресса перезаливки прошивки.
 */
interface FirmwareProgressSink {
    /**
     * Стадия [phase] и переданные байты цели [target] для загрузки [uploadId].
     */
    fun emit(uploadId: String, target: FirmwareTarget, phase: String, bytesTransferred: Long, totalBytes: Long)
}
