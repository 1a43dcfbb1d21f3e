package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.models.AllScreens
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.repository.xml.DynamicXmlRepository
import com.velmevo.configurator.domain.repository.xml.XmlFileScannerRepository
import com.velmevo.configurator.domain.repository.xml.XmlParserDataSourceRepository
import com.velmevo.configurator.domain.utils.VersionComparator
import java.io.FileNotFoundException
import javax.inject.Inject

/**
 * Implementation of the dynamic XML repository using file scanning and parsing.
 *
 * This repository handles selecting and loading the correct XML configuration
 * based on device hardware and software versions, falling back to the closest
 * lower version when an exact match is missing.
 */
class DynamicXmlRepositoryImpl @Inject constructor(
    private val xmlFileScanner: XmlFileScannerRepository,
    private val xmlParserDataSource: XmlParserDataSourceRepository
) : DynamicXmlRepository {

    /**
     * Load the XML configuration file based on device information.
     *
     * Directory structure: hw/[bootGeneration]/[hardwareVersion]/[softwareVersion].xml
     *
     * @param deviceInfo The device information containing version data
     * @return Parsed configuration data structure
     */
    override suspend fun load(deviceInfo: DeviceInfo): AllScreens {
        val xmlPath = findXmlFilePath(deviceInfo)
        return xmlParserDataSource.parseXmlConfig(xmlPath)
    }

    /**
     * Finds the appropriate XML file path based on device information.
     *
     * 1. Determining the base directory from bootGeneration
     * 2. Finding the highest hardVersion directory not above the device's hardVersion
     * 3. Finding the highest softVersion file not above the device's softVersion
     *
     * @param deviceInfo Device information
     * @return Full path to the appropriate XML file
     */
    private suspend fun findXmlFilePath(deviceInfo: DeviceInfo): String {
        // A missing field falls back to a default. A missing hardVersion gives hardNumber 0, so
        // only a directory that parses to 0 or less can match.
        val bootGeneration = deviceInfo.bootGeneration ?: "00"
        val hardVersion = deviceInfo.hardVersion ?: "0000"
        val softVersion = deviceInfo.softVersion ?: "0"

        // A hardVersion that is not a whole number is treated as 0 rather than failing.
        val hardNumber = hardVersion.toIntOrNull() ?: 0

        val baseDirectory = "hw/$bootGeneration"
        val hardVersions = xmlFileScanner.listSubdirectories(baseDirectory)
        
        // Directory names that do not parse are dropped. The highest number not above the device's
        // wins. For example, with directories parsing to 100, 200 and 300 and hardVersion "0250"
        // (250), "200" is chosen.
        val validHardVersion = hardVersions
            .mapNotNull { ver ->
                VersionComparator.parseDirNameToNumber(ver)?.let { num -> ver to num }
            }
            .filter { (_, num) -> num <= hardNumber }
            .maxByOrNull { (_, num) -> num }
            ?.first ?: throw FileNotFoundException("No hardVersion directory \u2264 ${deviceInfo.hardVersion} found in $baseDirectory")

        val softwareVersionDir = "$baseDirectory/$validHardVersion"
        val availableFiles = xmlFileScanner.listFiles(softwareVersionDir)
        
        // Only ".xml" files count. Filtering and ranking both use VersionComparator.
        val validSoftVersion = availableFiles
            .filter { it.endsWith(".xml") }
            .map { it.removeSuffix(".xml") }
            .filter { VersionComparator.isVersionLessThanOrEqual(it, softVersion) }
            .maxWithOrNull(VersionComparator::compareVersions)
            ?: throw FileNotFoundException("No softVersion file \u2264 ${deviceInfo.softVersion} found in $softwareVersionDir")

        return "$softwareVersionDir/$validSoftVersion.xml"
    }
}
