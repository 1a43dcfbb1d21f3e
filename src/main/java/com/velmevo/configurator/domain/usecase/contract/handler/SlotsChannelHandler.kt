/*
 * Keeps an in-memory registry of slot claims, grouped first by prefix and slot and then by module
 * id. claim writes an entry, release removes one and getClaims lists a slot's entries. The class
 * is a singleton, so every call shares the one map of concurrent maps. No call order is needed.
 * Entries live only as long as the process.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.gson.PluginArgs
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton

/**
 * `slots.*` — in-memory claim-реестр. `claim(prefix, slotId, payload)` (payload содержит
 * `moduleId`) → `{ok:true}`, либо `{ok:false}` при отсутствии payload или `moduleId`;
 * `getClaims(prefix, slotId)` → `[claimPayload]`; `release(prefix, slotId, moduleId)` → `{ok:true}`.
 *
 * Реестр держится in-memory процесса и не персистится.
 */
@Singleton
class SlotsChannelHandler @Inject constructor() : ChannelHandler {

    override val namespace: String = "slots"

    /** "prefix/slotId" → moduleId → claim payload (последний claim выигрывает). */
    private val claims = ConcurrentHashMap<String, ConcurrentHashMap<String, Map<String, Any?>>>()

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "claim" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                val key = key(args.getString(0), args.getString(1))
                // If the third argument is missing or is not a map, the call returns ok false and
                // stores nothing.
                val payload = args.getAnyOrNull(2) as? Map<*, *> ?: return mapOf("ok" to false)
                val moduleId = payload["moduleId"] as? String ?: return mapOf("ok" to false)
                // The outer key is created on first use. A second claim with the same moduleId
                // replaces the earlier payload for that slot rather than adding another. Payload
                // keys are stringified with toString.
                claims.getOrPut(key) { ConcurrentHashMap() }[moduleId] =
                    payload.mapKeys { it.key.toString() }
                return mapOf("ok" to true)
            }
        },
        "release" to object : ContractOperationHandler {
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
                // The call returns ok true even when the slot or module was never claimed. The
                // inner map stays in place after its last entry is removed.
                claims[key(args.getString(0), args.getString(1))]?.remove(args.getString(2))
                return mapOf("ok" to true)
            }
        },
        "getClaims" to object : ContractOperationHandler {
            // The payloads come back in the inner map's iteration order, not in claim order. A
            // slot nobody has claimed yields an empty list.
            override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? =
                claims[key(args.getString(0), args.getString(1))]?.values?.toList() ?: emptyList<Any>()
        },
    )

    /**
     * For example, ("nav", "top") becomes "nav/top".
     */
    private fun key(prefix: String, slotId: String): String = "$prefix/$slotId"
}
