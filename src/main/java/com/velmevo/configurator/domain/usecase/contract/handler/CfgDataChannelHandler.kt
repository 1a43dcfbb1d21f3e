/*
 * Exposes configuration-data download as the "cfgdata" channel. Each operation delegates to
 * DownloadCfgData and wraps its Result in a map through ok or failure, so callers always check the
 * "ok" key before reading "value" or "error". Info entries and download results are turned into
 * plain maps that carry the numeric type code rather than the CfgType object.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.cfgdata.CfgInfo
import com.velmevo.configurator.domain.model.cfgdata.CfgType
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.usecase.cfgdata.DownloadCfgData
import javax.inject.Inject

/**
 * Канал "cfgdata": операции `getInfo`, `download` (по списку кодов `cfgTypes` из первого
 * аргумента) и `cancel`. Результаты оборачиваются в `{ok: true, value}` или `{ok: false, error}`.
 */
class CfgDataChannelHandler @Inject constructor(
    private val download: DownloadCfgData,
) : ChannelHandler {
    override val namespace = "cfgdata"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "getInfo" to ContractOperationHandler { _, _ ->
            download.info().fold(
                onSuccess = { infos -> ok(infos.map { it.toContractShape() }) },
                onFailure = { failure(it) },
            )
        },
        "download" to ContractOperationHandler { args, _ ->
            val opArgs = args.getAnyOrNull(0) as? Map<String, Any?>
            // A missing argument or key yields an empty list. Non-numeric items are skipped, and
            // numbers are truncated by toInt. Codes that fromCode maps to null are dropped. For
            // example, [1, "x", 2.7] becomes codes 1 and 2.
            val cfgTypes = ((opArgs?.get("cfgTypes") as? List<*>) ?: emptyList<Any?>())
                .mapNotNull { (it as? Number)?.toInt()?.let { code -> CfgType.fromCode(code) } }
            // Each result becomes a map with its type code, crc and parameter count. Each entry
            // becomes a tag/length/data map.
            download.invoke(cfgTypes).fold(
                onSuccess = { results ->
                    ok(
                        results.map { r ->
                            mapOf(
                                "cfgType" to r.cfgType.code,
                                "crc" to r.crc,
                                "paramsCount" to r.paramsCount,
                                "entries" to r.entries.map { e ->
                                    mapOf("tag" to e.tag, "length" to e.length, "data" to e.data)
                                },
                            )
                        },
                    )
                },
                onFailure = { failure(it) },
            )
        },
        "cancel" to ContractOperationHandler { _, _ ->
            download.cancel()
            // The success envelope is returned as soon as cancel() returns, with a null value.
            ok(null)
        },
    )
}

/**
 * The model's size is exposed under the key "cfgSize".
 */
private fun CfgInfo.toContractShape(): Map<String, Any?> = mapOf(
    "cfgType" to cfgType.code,
    "crc" to crc,
    "cfgSize" to size,
    "paramsCount" to paramsCount,
)

private fun ok(value: Any?): Map<String, Any?> = mapOf("ok" to true, "value" to value)

/**
 * When the exception has no message, a fixed fallback text is used, so "error" is never null.
 */
private fun failure(error: Throwable): Map<String, Any?> =
    mapOf("ok" to false, "error" to (error.message ?: "Не удалось прочитать конфигурацию"))
