/*
 * Loads the status page item list by having the injected XML data source parse "status_page.xml"
 * and returning its statusPage entries; since load is suspend, it must be called from a coroutine.
 */
package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.models.StatusItem
import com.velmevo.configurator.domain.repository.xml.StaticStatusXmlRepository
import com.velmevo.configurator.domain.repository.xml.XmlParserDataSourceRepository
import javax.inject.Inject

class StaticStatusXmlRepositoryImpl @Inject constructor(
    private val xmlParserDataSource: XmlParserDataSourceRepository
) : StaticStatusXmlRepository {

    override suspend fun load(): List<StatusItem> {
        return xmlParserDataSource.parseXmlConfig("status_page.xml").statusPage
    }

}
