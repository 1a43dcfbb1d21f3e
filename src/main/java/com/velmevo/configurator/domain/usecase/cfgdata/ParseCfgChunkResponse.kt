/*
 * Turns one chunk reply into a CfgChunk. The header regex gives the sequence number, and the rest
 * is split on commas into type, offset, size, crc and Base64 payload.
 */
package com.velmevo.configurator.domain.usecase.cfgdata

import com.velmevo.configurator.domain.model.cfgdata.CfgChunk
import com.velmevo.configurator.domain.model.cfgdata.CfgType
import java.util.Base64
import javax.inject.Inject

/**
 * Разбирает ответ `CFGDATA<номер>:<тип>,<смещение>,<размер>,<crc>,<base64>`.
 * Возвращает null, если ответ не разобран, чтобы вызывающий мог повторить запрос.
 */
class ParseCfgChunkResponse @Inject constructor() {

    operator fun invoke(response: String): CfgChunk? {
        val header = HEADER.find(response) ?: return null
        val sequence = header.groupValues[1].toIntOrNull() ?: return null
        // The body starts right after the header match, which includes any spaces after the colon.
        val body = response.substring(header.value.length)
        val parts = body.split(',')
        if (parts.size < MIN_PARTS) return null

        // An unknown or non-numeric type code yields null.
        val cfgType = CfgType.fromCode(parts[0].trim().toIntOrNull() ?: return null) ?: return null
        // A number format error or invalid Base64 is caught and turned into null, so the caller
        // retries.
        return try {
            val offset = parts[1].trim().toInt()
            val actual = parts[2].trim().toInt()
            val crc = parts[3].trim()
            // Everything after the fourth comma is rejoined, so the payload keeps any commas it
            // contains.
            val base64 = parts.drop(4).joinToString(",").trim()
            val payload = Base64.getDecoder().decode(base64)
            CfgChunk(sequence, cfgType, offset, actual, crc, payload)
        } catch (_: Exception) {
            null
        }
    }

    private companion object {
        val HEADER = Regex("^CFGDATA(\\d+):\\s*")
        const val MIN_PARTS = 5
    }
}
