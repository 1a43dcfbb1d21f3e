/*
 * Gives each plugin key-value storage on top of the plugin storage repository. The plugin id comes
 * from the call context, not from the arguments. set writes values as JSON strings, and get
 * decodes them back. Every repository Result is unwrapped with getOrThrow, so a failure reaches
 * the caller as an exception.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginStorageRepository
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import javax.inject.Inject

/**
 * `storage.*` — per-plugin key-value поверх [PluginStorageRepository]: значения плагина
 * сериализуются через gson, чтение — обратный decode: невалидный JSON возвращается
 * строкой "как есть".
 *
 * pluginId не берётся из аргументов — он приходит из контекста вызова.
 */
class StorageChannelHandler @Inject constructor(
    private val storage: PluginStorageRepository,
    private val gson: GsonRepository,
) : ChannelHandler {

    override val namespace: String = "storage"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "get" to object : ContractOperationHandler {
            // A missing key comes back as null and skips decoding.
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? =
                storage.get(context.pluginId, args.getString(0)).getOrThrow()?.let { decode(it) }
        },

        "set" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                // If the second argument is absent, it reaches toJson as null. Both set and delete
                // return null on success.
                storage.set(context.pluginId, args.getString(0), gson.toJson(args.getAnyOrNull(1))).getOrThrow()
                return null
            }
        },

        "delete" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                storage.delete(context.pluginId, args.getString(0)).getOrThrow()
                return null
            }
        },
    )

    /**
     * Decoding targets Any, so the type of the result follows the stored JSON.
     */
    private fun decode(stored: String): Any? = try {
        gson.fromJson(stored, Any::class.java)
    } catch (e: Exception) {
        // Any exception during parsing, such as text that is not valid JSON, returns the stored
        // string unchanged instead of failing the get.
        stored
    }
}
