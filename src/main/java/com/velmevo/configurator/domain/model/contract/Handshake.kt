package com.velmevo.configurator.domain.model.contract

/**
 * Результат handshake: версия контракта и операции, которые поддерживает хост.
 */
data class Handshake(
    val contractVersion: String,
    val supportedOperations: List<String>,
)
