/*
 * Fills DeviceInfo fields from text responses, each method returning a copy of current with only
 * its own fields changed, so the parsers can run one after another on the same DeviceInfo. Bad
 * numbers become 0; parseSoftVersion sets null and parseUserSpec an empty string when their
 * pattern is absent, while parseImei then returns current unchanged.
 */
package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.models.constants.DeviceCommands
import com.velmevo.configurator.domain.repository.parser.DeviceInfoParserRepository

import javax.inject.Inject

class DeviceInfoParserImpl @Inject constructor() : DeviceInfoParserRepository {
    override fun parseHardVersion(raw: String, current: DeviceInfo): DeviceInfo {
        // HardVersionResp: HARDVERSION=1297,3587
        val fields = raw.substringAfter("HARDVERSION=", "").split(",")
        val baseSpec = fields.getOrNull(0)?.trim()?.toIntOrNull() ?: 0
        val hardSpec = fields.getOrNull(1)?.trim()?.toIntOrNull() ?: 0
        // hardType is bits 12..15 of the second field: 3587 is 0xE03, giving hardType 0 and
        // hardGenSo 0xE03 and 0xFFF = 3587; baseSpec 1297 becomes "1297".
        val hardType = (hardSpec shr 12) and 0xF

        // hardType is stored three times: as the two-digit internalName and bootGeneration ("00")
        // and as bootGenSo.
        return current.copy(
            hardVersion = "%04d".format(baseSpec),
            internalName = "%02d".format(hardType),
            bootGeneration = "%02d".format(hardType),
            hardGenSo = hardSpec and 0xFFF,
            bootGenSo = hardType
        )
    }

    override fun parseSoftVersion(raw: String, current: DeviceInfo): DeviceInfo {
        // Only digits and dots are captured, e.g. "Soft=2.5.1b" gives "2.5.1".
        val versionRegex = """Soft=([0-9.]+)""".toRegex()
        val softVersion = versionRegex.find(raw)?.groupValues?.get(1)

        return current.copy(softVersion = softVersion)
    }

    override fun parseSpecs(raw: String, current: DeviceInfo): DeviceInfo {
        // SpecsResp: SPECS:1297(MCE17A);TrackingFleetInternal;ARMv5TE-32x5.2;HARDID=1297,3587
        val parts = raw.substringAfter("SPECS:").split(";")
        // For the sample, part 0 is "1297(MCE17A)", giving marketingName "1297" and spec "MCE17A";
        // without '(' both become the whole part, and without "SPECS:" the whole raw text is
        // split.
        val deviceName = parts.getOrNull(0)?.substringBefore("(")?.trim()
        val deviceSpec = parts.getOrNull(0)?.substringAfter("(")?.substringBefore(")")

        return current.copy(
            marketingName = deviceName,
            spec = deviceSpec,
        )
    }

    override fun parseImei(raw: String, current: DeviceInfo): DeviceInfo {
        val match = DeviceCommands.IMEI_RESP_REGEX.find(raw)
        val imei = match?.groupValues?.get(1) ?: return current

        return current.copy(imei = imei)
    }

    override fun parseUserSpec(raw: String, current: DeviceInfo): DeviceInfo {
        // The value must be a non-space run reaching the end of the text, and one trailing ';' is
        // dropped, e.g. "USERSPEC=abc;" gives "abc".
        val regex = """USERSPEC\s*[:=]\s*(\S+?);?$""".toRegex()
        val match = regex.find(raw)
        val userSpec = match?.groups?.get(1)?.value ?: ""

        return current.copy(userSpec = userSpec)
    }
}
