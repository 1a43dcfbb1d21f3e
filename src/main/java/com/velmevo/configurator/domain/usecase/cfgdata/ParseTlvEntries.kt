package com.velmevo.configurator.domain.usecase.cfgdata

import com.velmevo.configurator.domain.model.cfgdata.CfgEntry
import javax.inject.Inject

/**
 * TLV parser for the binary CFGDATA response.
 *
 * Stream layout:
 * ```
 *   [tag:2 LE][len:1 u8][value:len bytes]   — repeat
 * ```
 * A tag whose low byte is 0xFF terminates the stream.
 *
 * Tags are decoded as unsigned-LE integers and value bytes as unsigned values.
 */
class ParseTlvEntries @Inject constructor() {

    operator fun invoke(data: ByteArray): List<CfgEntry> {
        val out = mutableListOf<CfgEntry>()
        var pos = 0
        // A full 3-byte header must fit, so one or two trailing bytes are ignored.
        while (pos + HEADER_SIZE <= data.size) {
            // Little-endian: bytes 0x34, 0x12 give tag 0x1234.
            val tag = (data[pos].toInt() and 0xFF) or
                ((data[pos + 1].toInt() and 0xFF) shl 8)
            // Only the low byte is tested, so 0x01FF also ends the stream.
            if (tag and 0xFF == TERMINATOR) break
            val len = data[pos + 2].toInt() and 0xFF
            val valueStart = pos + HEADER_SIZE
            val valueEnd = valueStart + len
            // An overrunning value drops that entry and everything after it. A zero length yields
            // an entry with no bytes.
            if (valueEnd > data.size) break // truncated stream — stop gracefully
            out += CfgEntry(
                tag = tag,
                length = len,
                data = (valueStart until valueEnd).map { data[it].toInt() and 0xFF },
            )
            pos = valueEnd
        }
        return out
    }

    private companion object {
        const val HEADER_SIZE = 3
        const val TERMINATOR = 0xFF
    }
}
