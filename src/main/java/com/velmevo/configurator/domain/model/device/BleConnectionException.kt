package com.velmevo.configurator.domain.model.device

/**
 * Подключение по BLE завершилось ошибкой. [gattStatus] — сырой код
 * статуса GATT.
 */
class BleConnectionException(
    val gattStatus: Int,
) : Exception("BLE connect failed, GATT status=$gattStatus") {
    /**
     * Only these statuses are named; any other code stays raw in gattStatus.
     */
    companion object {
        /** 147 — таймаут соединения. */
        const val CONNECTION_TIMEOUT = 147

        /** 62 — не удалось установить соединение. */
        const val FAILED_TO_ESTABLISH = 62

        /** 22 — разрыв со стороны телефона. */
        const val TERMINATED_BY_PHONE = 22

        /** 143 — радио-линк перегружен. */
        const val CONGESTED = 143

        /** 0x85 — внутренняя ошибка стека. */
        const val INTERNAL_ERROR = 0x85

        /** 19 — разрыв со стороны устройства. */
        const val TERMINATED_BY_DEVICE = 19
    }
}
