/*
 * Groups generation, version and spec values; specs are BigInteger, so they may exceed Long range.
 */
package com.velmevo.configurator.domain.models

import java.math.BigInteger

data class DevSpecParams(
    val bootGen: Int,
    val hardGen: Int,
    val mainVersion: Int,
    val mainSpec: BigInteger,
    val shieldVersion: Int,
    val shieldSpec: BigInteger,
    val legacy: Boolean = false,
    val hardVersion: Int = 0,
    val internalName: String = ""
)
