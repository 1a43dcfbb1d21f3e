/*
 * Declares decoding a packet into a nullable CommandResponse, which may throw IOException, and
 * encoding text or binary commands with IMEI, device and command ids into bytes.
 */
package com.velmevo.configurator.domain.repository.parser

import com.velmevo.configurator.domain.models.CommandResponse

import java.io.IOException

import kotlin.jvm.Throws

interface GalileoProtocolParserRepository {
    @Throws(IOException::class)
    fun parseCommandResponse(packet: ByteArray): CommandResponse?
    fun encodeCommand(imei: String, deviceId: Int, commandId: Int, command: String): ByteArray
    fun encodeBinaryCommand(imei: String, deviceId: Int, commandId: Int, command: ByteArray): ByteArray
}
