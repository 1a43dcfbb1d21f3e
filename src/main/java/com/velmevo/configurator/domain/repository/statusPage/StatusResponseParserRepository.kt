/*
 * Declares parsing a raw status response string into a string-to-string map.
 */
package com.velmevo.configurator.domain.repository.statusPage

interface StatusResponseParserRepository {
    fun parse(raw: String): Map<String, String>
}
