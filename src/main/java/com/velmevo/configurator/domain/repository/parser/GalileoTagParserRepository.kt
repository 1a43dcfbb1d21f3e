/*
 * Declares turning a tag's raw hex string, given its StatusItem, into text.
 */
package com.velmevo.configurator.domain.repository.parser

import com.velmevo.configurator.domain.models.StatusItem

interface GalileoTagParserRepository {
    fun parse(rawHex: String, item: StatusItem): String
}
