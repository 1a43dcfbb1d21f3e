// Stands in for the firmware catalog and the firmware file host: catalog lists and zip downloads computed from the images held.
package com.velmevo.configurator.standin.shared

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Base64
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

internal class StandInFirmware {

    private class Image(
        val target: String,
        val bootGeneration: Int,
        val hardGeneration: Int,
        val major: Int,
        val minor: Int,
        val bytes: ByteArray,
        val status: Int,
        val changelog: Map<String, String>,
        val minFirmwareTimestamp: Long?,
        val sp1: List<String>?,
        val sp2: List<String>?,
    ) {
        val version get() = "$major.$minor"
        val fwName get() = "${target}_$bootGeneration.$hardGeneration.$version.bin"
        val commit: String = MessageDigest.getInstance("SHA-256").digest(bytes)
            .take(4).joinToString("") { "%02x".format(it) }
    }

    private val lock = Any()
    private val images = mutableListOf<Image>()

    fun add(
        bootGeneration: Int,
        hardGeneration: Int,
        image: ByteArray,
        status: Int,
        changelog: Map<String, String>,
        minFirmwareTimestamp: Long?,
        sp1: List<String>?,
        sp2: List<String>?,
    ): String {
        val header = readHeader(image) ?: throw IllegalArgumentException("image has no 24-byte header with magic 0x5347")
        val target = when (header.type) {
            0 -> "firmware"
            1 -> "recovery"
            2 -> "bootloader"
            else -> throw IllegalArgumentException("image type ${header.type} is not firmware, recovery or bootloader")
        }
        val added = Image(
            target, bootGeneration, hardGeneration, header.major, header.minor, image.copyOf(), status,
            changelog, minFirmwareTimestamp, sp1, sp2,
        )
        synchronized(lock) {
            images.removeAll { it.target == target && it.bootGeneration == bootGeneration && it.hardGeneration == hardGeneration && it.version == added.version }
            images += added
        }
        return added.version
    }

    /** Catalog: segments after its prefix, `consumer-list` or none (`/?fwTypeCode=`). */
    fun catalog(call: HttpCall, path: List<String>) {
        if (call.method != "GET") return error(call, 405, "method not allowed")
        val boot = call.query["bootGeneration"]?.toIntOrNull() ?: return error(call, 400, "bootGeneration is required")
        when {
            path == listOf("consumer-list") -> {
                val hard = call.query["hardGeneration"]?.toIntOrNull() ?: return error(call, 400, "hardGeneration is required")
                val lang = call.query["lang"].orEmpty()
                val list = synchronized(lock) {
                    images.filter { it.target == "firmware" && it.bootGeneration == boot && it.hardGeneration == hard }
                        .sortedWith(compareBy({ it.major }, { it.minor }))
                        .map { consumerJson(it, lang) }
                }
                call.json(200, jsonObj("firmware" to list))
            }
            path.isEmpty() -> {
                val target = when (call.query["fwTypeCode"]) {
                    "2" -> "recovery"
                    "4" -> "bootloader"
                    else -> return error(call, 400, "fwTypeCode must be 2 or 4")
                }
                val list = synchronized(lock) {
                    images.filter { it.target == target && it.bootGeneration == boot }
                        .sortedWith(compareBy({ it.major }, { it.minor }))
                        .map(::typeJson)
                }
                call.json(200, jsonObj("firmware" to list))
            }
            else -> error(call, 404, "no such endpoint")
        }
    }

    /** File host: `download?version=<boot>.<hard>.<major>.<minor>` → a zip holding the `.bin`. */
    fun files(call: HttpCall, path: List<String>) {
        if (path != listOf("download") || call.method != "GET") return error(call, 404, "no such endpoint")
        val parts = call.query["version"].orEmpty().split('.').map { it.toIntOrNull() }
        if (parts.size != 4 || parts.any { it == null }) return error(call, 400, "version must be boot.hard.major.minor")
        val (boot, hard, major, minor) = parts.map { it!! }
        val found = synchronized(lock) {
            val same = images.filter { it.bootGeneration == boot && it.major == major && it.minor == minor }
            same.firstOrNull { it.target == "firmware" && it.hardGeneration == hard }
                ?: same.firstOrNull { it.target == "bootloader" }
                ?: same.firstOrNull { it.target == "recovery" }
        } ?: return error(call, 404, "no firmware ${call.query["version"]}")
        val zip = ByteArrayOutputStream().also { out ->
            ZipOutputStream(out).use { z ->
                z.putNextEntry(ZipEntry(found.fwName))
                z.write(found.bytes)
                z.closeEntry()
            }
        }.toByteArray()
        call.respond(200, zip, "application/zip")
    }

    private fun consumerJson(i: Image, lang: String): JsonObject {
        val text = i.changelog[lang] ?: i.changelog.values.firstOrNull()
        return jsonObj(
            "soft_version_major" to i.major,
            "soft_version_minor" to i.minor,
            "status_code" to i.status,
            "data_size" to i.bytes.size,
            "commit_number" to i.commit,
            "fw_name" to i.fwName,
            "min_firmware_timestamp" to i.minFirmwareTimestamp,
            "files" to listOfNotNull(
                jsonObj("ext" to "bin", "name" to i.fwName, "size" to i.bytes.size),
                text?.let { jsonObj("ext" to "txt", "name" to "changelog.txt", "dataImage" to Base64.getEncoder().encodeToString(it.toByteArray())) },
            ),
            "sp" to if (i.sp1 == null && i.sp2 == null) null else jsonObj("sp1" to i.sp1, "sp2" to i.sp2),
        )
    }

    private fun typeJson(i: Image) = jsonObj(
        "soft_version_major" to i.major,
        "soft_version_minor" to i.minor,
        "fw_status_code" to i.status,
        "data_size" to i.bytes.size,
        "commit_number" to i.commit,
        "fw_name" to i.fwName,
    )

    private fun error(call: HttpCall, status: Int, message: String) = call.json(status, jsonObj("error" to message))

    internal class Header(val type: Int, val major: Int, val minor: Int)

    companion object {
        private const val MAGIC = 0x5347
        private const val HEADER_SIZE = 24

        /** Reads the image header as ParseFirmwareHeader does; null when there is none. */
        internal fun readHeader(image: ByteArray): Header? {
            if (image.size < HEADER_SIZE) return null
            fun u8(at: Int) = image[at].toLong() and 0xFF
            if ((u8(0) or (u8(1) shl 8)).toInt() != MAGIC) return null
            val versionData = u8(12) or (u8(13) shl 8) or (u8(14) shl 16) or (u8(15) shl 24)
            return Header(
                type = ((versionData ushr 30) and 0x3).toInt(),
                major = ((versionData ushr 21) and 0x1FF).toInt(),
                minor = ((versionData ushr 12) and 0x1FF).toInt(),
            )
        }

        /**
         * A `.bin` image: the 24-byte header (magic 0x5347, format version, part id, version word with
         * type 0 firmware / 1 recovery / 2 bootloader, major, minor, patch, timestamp) followed by [payload].
         */
        fun image(
            type: Int,
            major: Int,
            minor: Int,
            patch: Int,
            payload: ByteArray,
            partId: Long = 0,
            timestamp: Long = 0,
            formatVersion: Int = 1,
        ): ByteArray {
            require(type in 0..3 && major in 0..0x1FF && minor in 0..0x1FF && patch in 0..0xFFF) { "field out of range" }
            val header = ByteArray(HEADER_SIZE)
            fun put(at: Int, value: Long, size: Int) {
                for (i in 0 until size) header[at + i] = (value ushr (8 * i)).toByte()
            }
            val versionData = (type.toLong() shl 30) or (major.toLong() shl 21) or (minor.toLong() shl 12) or patch.toLong()
            put(0, MAGIC.toLong(), 2)
            put(2, formatVersion.toLong(), 2)
            put(8, partId, 4)
            put(12, versionData, 4)
            put(16, timestamp, 4)
            return header + payload
        }
    }
}
