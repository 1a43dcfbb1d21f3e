/*
 * Declares turning a raw hex value, with an optional StatusItem and time flag, into text.
 */
package com.velmevo.configurator.domain.repository.statusPage

import com.velmevo.configurator.domain.models.StatusItem

interface StatusValueParserRepository {
    fun parse(rawHex: String, item: StatusItem?, itsTime: Boolean = false): String
}
