/*
 * Runs DownloadCfgData against a scripted device link to check chunk-size halving, retries,
 * sequence numbers and the end of a section. The link records each command, answers the info query
 * with a fixed section list, and serves chunk requests from a 1203-byte section. It fails
 * whichever attempts the test chooses. Progress updates are collected through the callback.
 */
package com.velmevo.configurator.devcalls

import com.velmevo.configurator.domain.model.cfgdata.CfgDataPhase
import com.velmevo.configurator.domain.model.cfgdata.CfgDataProgress
import com.velmevo.configurator.domain.model.cfgdata.CfgType
import com.velmevo.configurator.domain.model.plugin.PluginDeviceConnection
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.device.DeviceEvent
import com.velmevo.configurator.testing.QuietLog
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import com.velmevo.configurator.domain.usecase.cfgdata.DownloadCfgData
import com.velmevo.configurator.domain.usecase.cfgdata.ParseCfgChunkResponse
import com.velmevo.configurator.domain.usecase.cfgdata.ParseCfgInfoResponse
import com.velmevo.configurator.domain.usecase.cfgdata.ParseTlvEntries
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** cfgdata download: chunk halving on failed replies (2000 → 1000 → 500, not below), retries, short chunk = end. */
class CfgDataRulesTest {

    /** A device link that answers from [reply]; null is a failed exchange. */
    private class Link(val reply: (String) -> String?) : PluginBridgeRepository {
        /**
         * Holds every command sent, info query included, in order.
         */
        val sent = mutableListOf<String>()
        override fun startObserveAppState(scope: CoroutineScope) = Unit
        override fun connectionInfo(): PluginDeviceConnection? = null
        override fun observeState() = MutableStateFlow(ConnectionState.CONNECTED)
        override fun observeEvents() = MutableSharedFlow<DeviceEvent>()
        override suspend fun sendCommand(command: String, timeout: Long): Result<String> {
            // Commands are recorded before the reply is decided, so failed attempts appear in sent
            // too.
            sent += command
            return reply(command)?.let { Result.success(it) } ?: Result.failure(IllegalStateException("timeout"))
        }
    }

    /**
     * Section contents: tag 7, its 200-byte length in bytes 1..2, 200 data bytes, then 0xFF up to
     * 1203 bytes.
     */
    private val section = ByteArray(1203).also { s ->
        // One TLV entry of 200 bytes, then the end tag and its padding.
        s[0] = 7; s[1] = 0; s[2] = 200.toByte(); for (i in 3 until 203) s[i] = i.toByte()
        for (i in 203 until s.size) s[i] = 0xFF.toByte()
    }
    /**
     * Matches a chunk command and captures its sequence number, section code, offset and requested
     * length.
     */
    private val chunk = Regex("""CFGDATA(\d+) (\d+),(\d+),(\d+)""")

    /**
     * Replies with the slice the command asks for, cut at the section end, echoing sequence, code
     * and offset with the real slice size and base64 data; at offset 1000 with length 500 it
     * returns 203 bytes.
     */
    private fun answer(cmd: String): String {
        val (seq, code, off, len) = chunk.matchEntire(cmd)!!.destructured
        val part = section.copyOfRange(off.toInt(), minOf(section.size, off.toInt() + len.toInt()))
        return "CFGDATA$seq: $code,$off,${part.size},0,${Base64.getEncoder().encodeToString(part)}"
    }

    private fun download(link: Link, progress: MutableList<CfgDataProgress>) = runBlocking {
        // Only section code 1 is downloaded.
        DownloadCfgData(link, ParseCfgInfoResponse(), ParseCfgChunkResponse(), ParseTlvEntries(), { progress += it }, QuietLog)
            .invoke(listOf(CfgType.fromCode(1)!!))
    }

    @Test
    fun chunkHalvingRetriesAndEnd() {
        var chunks = 0
        val progress = mutableListOf<CfgDataProgress>()
        val link = Link { cmd ->
            if (cmd == "CFGDATA") return@Link "CFGDATA:0=FFFFFFFF,0,0;1=0A0B0C0D,1203,1"
            // Only chunk attempts are counted, since the info query returns early; attempts 1 and
            // 2 fail, so the size halves from 2000 to 1000 to 500, and attempt 3 succeeds.
            when (++chunks) {
                1, 2 -> null
                // A reply for another sequence number counts as a failed attempt as well.
                4 -> answer(cmd).replaceFirst("CFGDATA1", "CFGDATA9")
                else -> answer(cmd)
            }
        }
        val result = download(link, progress).getOrThrow().single()
        // Trace: sequence 0 tries 2000, 1000 and 500 and gets 500 bytes. Sequence 1 at offset 500
        // gets a reply tagged 9, is retried at 500 because the size goes no lower, and succeeds.
        // Sequence 2 at offset 1000 gets only 203 bytes, a short chunk, which ends the section at
        // 1203. The number advances only after a good reply.
        assertEquals(
            listOf("CFGDATA", "CFGDATA0 1,0,2000", "CFGDATA0 1,0,1000", "CFGDATA0 1,0,500",
                "CFGDATA1 1,500,500", "CFGDATA1 1,500,500", "CFGDATA2 1,1000,500"),
            link.sent,
        )
        // The CRC comes from the info reply's entry for section 1.
        assertEquals("0A0B0C0D", result.crc)
        assertEquals(listOf(7), result.entries.map { it.tag })
        assertEquals(200, result.entries.single().data.size)
        // There is one DOWNLOADING update per accepted chunk, carrying the running byte total.
        assertEquals(listOf(500, 1000, 1203), progress.filter { it.phase == CfgDataPhase.DOWNLOADING }.map { it.bytesDownloaded })
        assertEquals(CfgDataPhase.COMPLETE, progress.last().phase)

        // Six failed attempts on one chunk give up.
        val failing = mutableListOf<CfgDataProgress>()
        // Every chunk attempt fails.
        val dead = Link { cmd -> if (cmd == "CFGDATA") "CFGDATA:1=0A0B0C0D,1203,1" else null }
        assertTrue(download(dead, failing).isFailure)
        // Two halvings, then four more attempts at the 500-byte floor, six in all, before the
        // download fails and reports an ERROR update.
        assertEquals(listOf(2000, 1000, 500, 500, 500, 500), dead.sent.drop(1).map { it.substringAfterLast(',').toInt() })
        assertEquals(CfgDataPhase.ERROR, failing.last().phase)
    }
}
