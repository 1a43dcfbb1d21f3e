/*
 * Declares suspending listings of the files and of the subdirectories of a directory path.
 */
package com.velmevo.configurator.domain.repository.xml

interface XmlFileScannerRepository {
    suspend fun listFiles(dirPath: String): List<String>
    suspend fun listSubdirectories(dirPath: String): List<String>
}
