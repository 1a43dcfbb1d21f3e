/*
 * Declares a suspending load of a list of StatusItem entries with no arguments.
 */
package com.velmevo.configurator.domain.repository.xml

import com.velmevo.configurator.domain.models.StatusItem

interface StaticStatusXmlRepository  {
    suspend fun load(): List<StatusItem>
}
