/*
 * Carries an error as a type string and a message string.
 */
package com.velmevo.configurator.domain.models.transport

data class TransportError(val type: String, val message: String)
