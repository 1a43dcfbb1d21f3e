/*
 * Lists the available LlmModel entries, wrapped in a Result.
 */
package com.velmevo.configurator.domain.port.chat

interface LlmCatalog {
    suspend fun models(): Result<List<LlmModel>>
}
