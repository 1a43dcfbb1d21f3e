/*
 * Builds DevSpecParams from a DeviceInfo's spec string, taking bootGen and hardGen from bootGenSo
 * and hardGenSo, which default to zero. A null spec gives zero versions and specs; a spec without
 * ':' is the legacy single-hex form; any other spec must be four hex fields,
 * version:spec:version:spec, each range-checked with require.
 */
package com.velmevo.configurator.domain.repositoryImpl

import com.velmevo.configurator.domain.models.DevSpecParams
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecParamsParserRepository

import java.math.BigInteger

import javax.inject.Inject

class DevSpecParamsParserImpl @Inject constructor() : DevSpecParamsParserRepository {
    override fun parseSpec(deviceInfo: DeviceInfo): DevSpecParams {
        // A null spec returns early, so legacy, hardVersion and internalName keep their
        // DevSpecParams defaults here.
        val spec = deviceInfo.spec ?: return DevSpecParams(
            bootGen = deviceInfo.bootGenSo ?: 0,
            hardGen = deviceInfo.hardGenSo ?: 0,
            mainVersion = 0,
            mainSpec = BigInteger.ZERO,
            shieldVersion = 0,
            shieldSpec = BigInteger.ZERO
        )
        val hardGenSo = deviceInfo.hardGenSo ?: 0
        val bootGenSo = deviceInfo.bootGenSo ?: 0
        
        // A spec with no ':' is read as one hex number and goes into mainSpec; mainVersion,
        // shieldVersion and shieldSpec stay zero.
        if (!spec.contains(":")) {
            // BigInteger(spec, 16) throws NumberFormatException on an empty or non-hex spec;
            // hardVersion falls back to 0 if it is not an Int, e.g. " 0012 " trims to 12.
            val baseParams = BigInteger(spec, 16).let { value ->
                val shieldSpec = BigInteger.ZERO
                val hardVersion = deviceInfo.hardVersion?.trim()?.toIntOrNull() ?: 0
                val internalName = deviceInfo.internalName ?: ""
                Pair(value, shieldSpec) to Triple(hardVersion, internalName, true)
            }
            
            return DevSpecParams(
                bootGen = bootGenSo,
                hardGen = hardGenSo,
                mainVersion = 0,
                mainSpec = baseParams.first.first,
                shieldVersion = 0,
                shieldSpec = baseParams.first.second,
                legacy = true,
                hardVersion = baseParams.second.first,
                internalName = baseParams.second.second
            )
        }

        val parts = spec.split(':')
        // Any other count throws IllegalArgumentException, e.g. "1:2:3" has three parts.
        require(parts.size == 4) { "Invalid spec format: $spec" }

        // Versions must fit 0..0xFFF and specs 52 bits, e.g. "00A:1F:0:0" gives mainVersion 10 and
        // mainSpec 31; non-hex text throws NumberFormatException.
        val mainVersion = parts[0].toInt(16).also { require(it in 0..0xFFF) }
        val mainSpec = BigInteger(parts[1], 16).also { require(it.bitLength() <= 52) }
        val shieldVersion = parts[2].toInt(16).also { require(it in 0..0xFFF) }
        val shieldSpec = BigInteger(parts[3], 16).also { require(it.bitLength() <= 52) }

        // This path leaves legacy, hardVersion and internalName at their DevSpecParams defaults.
        return DevSpecParams(
            bootGen = bootGenSo,
            hardGen = hardGenSo,
            mainVersion = mainVersion,
            mainSpec = mainSpec,
            shieldVersion = shieldVersion,
            shieldSpec = shieldSpec
        )
    }

}
