package com.velmevo.configurator.domain.usecase.cfgdata

import com.velmevo.configurator.domain.model.cfgdata.CfgInfo
import com.velmevo.configurator.domain.model.cfgdata.CfgType
import javax.inject.Inject

/**
 * Parse the text CFGDATA response into descriptor entries.
 *
 * - `CFGDATA:` followed by `;`-separated `<code>=<crc>,<size>,<paramsCount>` entries
 * Entries that don't match or carry an unknown type code are skipped.
 */
class ParseCfgInfoResponse @Inject constructor() {

    operator fun invoke(response: String): List<CfgInfo> {
        // Only the first "CFGDATA:" counts; any text before it is ignored, and with no prefix the
        // result is empty.
        val prefixIdx = response.indexOf(PREFIX)
        if (prefixIdx < 0) return emptyList()
        val body = response.substring(prefixIdx + PREFIX.length).trim()
        if (body.isEmpty()) return emptyList()

        return body.split(';')
            .filter { it.isNotBlank() }
            .mapNotNull { entry ->
                val m = ENTRY.matchEntire(entry.trim()) ?: return@mapNotNull null
                // The crc part cannot be empty or hold a comma. For example, "3=abc,1,16" gives
                // code 3, crc "abc", size 1 and paramsCount 16.
                val (codeStr, crc, size, paramsCount) = m.destructured
                // Digit runs beyond Int range make toInt throw instead of skipping the entry.
                CfgType.fromCode(codeStr.toInt())?.let {
                    CfgInfo(it, crc, size.toInt(), paramsCount.toInt())
                }
            }
    }

    private companion object {
        const val PREFIX = "CFGDATA:"
        val ENTRY = Regex("^(\\d+)=([^,]+),(\\d+),(\\d+)$")
    }
}
