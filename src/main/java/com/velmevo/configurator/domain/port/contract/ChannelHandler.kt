package com.velmevo.configurator.domain.port.contract

/**
 * Обработчики операций одного канала, сгруппированные по namespace.
 */
interface ChannelHandler {

    /** Префикс операций канала. */
    val namespace: String

    /** Operation id → обработчик. */
    val operations: Map<String, ContractOperationHandler>
}
