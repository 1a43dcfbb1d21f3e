package com.velmevo.configurator.domain.model.contract

/**
 * Значение контракта, имеющее строковый wire-тег [value].
 */
interface WireValue {
    /**
     * The string tag carried on the wire, independent of Kotlin names.
     */
    val value: String
}
