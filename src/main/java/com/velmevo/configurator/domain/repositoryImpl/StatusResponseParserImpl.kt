/*
 * Turns a raw reply into a map from tag key to raw value text. The leading GETVALUEBYTAG is
 * stripped and the rest is split just before each "0x". Each piece containing "=" is split at its
 * first "=", and trailing commas and spaces are removed from the value.
 */
package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.repository.statusPage.StatusResponseParserRepository
import javax.inject.Inject

private const val RESPONSE_PREFIX = "GETVALUEBYTAG"

class StatusResponseParserImpl @Inject constructor(): StatusResponseParserRepository {
    override fun parse(raw: String): Map<String, String> {
        val result = mutableMapOf<String, String>()

        val payload = raw.removePrefix(RESPONSE_PREFIX).trimStart()
        if (payload.isBlank()) return result

        // Example: "GETVALUEBYTAG 0x01=5,0x20=1700" gives {0x01=5, 0x20=1700}. A repeated key
        // keeps its last value.
        payload.split("(?=0x)".toRegex())
            .filter { it.contains("=") }
            .forEach { part ->
                val equalsIndex = part.indexOf('=')
                if (equalsIndex < 0) return@forEach

                val key = part.substring(0, equalsIndex).trim()
                val value = part.substring(equalsIndex + 1).trimEnd(',').trim()

                result[key] = value
            }

        return result

    }
}
