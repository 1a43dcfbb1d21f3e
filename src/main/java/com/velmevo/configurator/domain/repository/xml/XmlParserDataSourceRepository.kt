/*
 * Declares a suspending parse of the XML config at an asset path into AllScreens.
 */
package com.velmevo.configurator.domain.repository.xml

import com.velmevo.configurator.domain.models.AllScreens

interface XmlParserDataSourceRepository {
    suspend fun parseXmlConfig(assetPath: String): AllScreens
}
