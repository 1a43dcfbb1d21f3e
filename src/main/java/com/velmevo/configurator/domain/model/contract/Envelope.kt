package com.velmevo.configurator.domain.model.contract

/**
 * Result envelope of a host handler. Success carries an opaque value; failure a coded
 * [ContractError].
 */
sealed interface Envelope {
    /**
     * value may be null. Test the case, not the value, to detect success.
     */
    data class Success(val value: Any?) : Envelope
    data class Failure(val error: ContractError) : Envelope
}
