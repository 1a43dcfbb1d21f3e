/*
 * Declares a registry of callbacks, keyed by string id, that are later resolved with JSON text or
 * rejected with an exception.
 */
package com.velmevo.configurator.domain.repository.adapter.bridge

interface CallbackRegistryRepository {
    fun registerPending(callbackId: String)
    fun resolve(callbackId: String, resultJson: String)
    fun reject(callbackId: String, error: Exception)
    fun disposeAll()
    fun cleanup(): Int
    fun pendingCount(): Int
}
