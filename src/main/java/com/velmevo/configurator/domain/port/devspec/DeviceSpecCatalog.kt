package com.velmevo.configurator.domain.port.devspec

import com.velmevo.configurator.domain.model.devspec.XmlConfigRef

/**
 * Domain port — enumerate and read the XML specs bundled with the app.
 */
interface DeviceSpecCatalog {
    suspend fun list(): List<XmlConfigRef>
    /**
     * Takes a ref from list() and returns that spec's XML text, or null when it cannot be read.
     */
    suspend fun read(ref: XmlConfigRef): String?
}
