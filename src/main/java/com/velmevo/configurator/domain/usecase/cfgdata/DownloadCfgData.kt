/*
 * Reads configuration sections from the device through the plugin bridge and returns them parsed.
 * info() sends the info command and parses the section list. invoke filters that list, then
 * downloads each section chunk by chunk, parses its TLV entries and emits PARSING and COMPLETE
 * progress. One sequence number runs across all sections: download takes it and returns the next
 * value. The cancelled flag is shared between calls, and cancel() makes the next check throw,
 * which ends the read as a failed Result.
 */
package com.velmevo.configurator.domain.usecase.cfgdata

import com.velmevo.configurator.domain.model.cfgdata.CfgDataPhase
import com.velmevo.configurator.domain.model.cfgdata.CfgDataProgress
import com.velmevo.configurator.domain.model.cfgdata.CfgDataResult
import com.velmevo.configurator.domain.model.cfgdata.CfgInfo
import com.velmevo.configurator.domain.model.cfgdata.CfgType
import com.velmevo.configurator.domain.port.cfgdata.CfgDataProgressSink
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DownloadCfgData @Inject constructor(
    private val device: PluginBridgeRepository,
    private val parseInfo: ParseCfgInfoResponse,
    private val parseChunk: ParseCfgChunkResponse,
    private val parseTlv: ParseTlvEntries,
    private val progress: CfgDataProgressSink,
    private val log: LoggerRepository,
) {
    /**
     * Reset at the start of each invoke, so a cancel() that comes before invoke has no effect on
     * that read.
     */
    private val cancelled = AtomicBoolean(false)

    suspend fun info(): Result<List<CfgInfo>> = runCatching {
        parseInfo(device.sendCommand(COMMAND_INFO, INFO_TIMEOUT_MS).getOrThrow())
    }

    suspend operator fun invoke(types: List<CfgType> = emptyList()): Result<List<CfgDataResult>> {
        val result = runCatching {
            cancelled.set(false)
            // An empty types list keeps every section, and sections marked isEmpty are never
            // requested.
            val list = info().getOrThrow().filter { types.isEmpty() || it.cfgType in types }.filterNot { it.isEmpty }
            buildList {
                var seq = 0
                for (cfg in list) {
                    // Checked between sections here and between chunks in download, never while a
                    // command is waiting for its reply.
                    check(!cancelled.get()) { "чтение отменено" }
                    val (bytes, next) = download(cfg, seq)
                    progress.emit(CfgDataProgress(cfg.cfgType, CfgDataPhase.PARSING, bytes.size, cfg.size))
                    add(CfgDataResult(cfg.cfgType, cfg.crc, parseTlv(bytes), cfg.paramsCount))
                    progress.emit(CfgDataProgress(cfg.cfgType, CfgDataPhase.COMPLETE, bytes.size, cfg.size))
                    // The next section continues the chunk numbering from where this one stopped.
                    seq = next
                }
            }
        }
        // Any failure, including cancellation, reaches here. The ERROR event always carries
        // CfgType.MAIN and zero sizes, whichever section failed.
        result.exceptionOrNull()?.let {
            log.w(TAG, "конфигурация не прочитана: ${it.message}")
            progress.emit(CfgDataProgress(CfgType.MAIN, CfgDataPhase.ERROR, 0, 0))
        }
        return result
    }

    fun cancel() = cancelled.set(true)

    private suspend fun download(cfg: CfgInfo, startSeq: Int): Pair<ByteArray, Int> {
        val parts = mutableListOf<ByteArray>()
        // Starts at 2000 for each section and can only shrink within it, so later chunks keep the
        // reduced size.
        var chunkSize = CHUNK_SIZE_DEFAULT
        var offset = 0
        var received = 0
        var seq = startSeq
        // The loop ends when the received bytes reach cfg.size, or early on a short chunk.
        while (offset < cfg.size) {
            check(!cancelled.get()) { "чтение отменено" }
            var attempt = 0
            var delivered = false
            while (attempt < MAX_RETRIES && !delivered) {
                // For example, sequence 3 at offset 0 sends "CFGDATA3 <type code>,0,2000".
                val command = "$COMMAND_CHUNK$seq ${cfg.cfgType.code},$offset,$chunkSize"
                val chunk = device.sendCommand(command, CHUNK_TIMEOUT_MS).getOrNull()?.let(parseChunk::invoke)
                // A missing reply, an unparsable reply or a reply with another sequence number all
                // count as one failed attempt.
                if (chunk != null && chunk.sequence == seq) {
                    parts += chunk.payload
                    received += chunk.payload.size
                    offset += chunk.payload.size
                    seq++
                    progress.emit(CfgDataProgress(cfg.cfgType, CfgDataPhase.DOWNLOADING, received, cfg.size))
                    // A short chunk marks the end of the section.
                    if (chunk.payload.size < chunkSize) offset = cfg.size
                    delivered = true
                } else {
                    attempt++
                    chunkSize = maxOf(CHUNK_SIZE_MIN, chunkSize / 2)
                    log.w(TAG, "кусок не получен, попытка $attempt из $MAX_RETRIES, размер $chunkSize")
                }
            }
            // The attempt counter restarts for each chunk, so six failures in a row on a single
            // chunk abort the whole read.
            if (!delivered) error("раздел ${cfg.cfgType} не прочитан за $MAX_RETRIES попыток")
        }
        // Joins the chunks in the order they arrived.
        val bytes = ByteArray(parts.sumOf { it.size })
        var position = 0
        for (part in parts) {
            part.copyInto(bytes, position)
            position += part.size
        }
        return bytes to seq
    }

    private companion object {
        const val TAG = "DownloadCfgData"
        const val COMMAND_INFO = "CFGDATA"
        const val COMMAND_CHUNK = "CFGDATA"
        const val CHUNK_SIZE_DEFAULT = 2000
        const val CHUNK_SIZE_MIN = 500
        const val MAX_RETRIES = 6
        const val INFO_TIMEOUT_MS = 10_000L
        const val CHUNK_TIMEOUT_MS = 15_000L
    }
}
