package com.velmevo.configurator.domain.usecase.script

import com.velmevo.configurator.domain.utils.protocol.Win1251
import java.io.ByteArrayOutputStream
import javax.inject.Inject

/**
 * Пакеты команды `gs`.
 *
 * ```
 * чанк:      gs <offset>,<len>,<данные>,<имя>[0x00][magic u32 LE][total u32 LE]
 * завершение: gs <total>,0,<checksum u32 LE>,<имя>
 * ```
 *
 * Между полями — только запятые, без пробелов. `<данные>` — сырые байты как есть.
 * `<offset>`/`<len>` — десятичный ASCII. `<имя>` — CP1251.
 *
 * Байты пишутся напрямую в буфер, без промежуточной String.
 */
class BuildScriptPacket @Inject constructor() {

    /** Пакет чанка скрипта (см. формат выше). [data] — сырые байты чанка. */
    fun chunk(offset: Int, data: ByteArray, name: String, totalSize: Int): ByteArray {
        val out = ByteArrayOutputStream()
        // Offset and length are decimal ASCII, and the length is data.size in bytes, so a 512-byte
        // chunk at offset 1024 starts "gs 1024,512,".
        out.writeAscii("gs $offset,${data.size},")
        out.write(data)
        out.writeAscii(",")
        out.write(Win1251.encode(name))
        // The zero byte separates the CP1251 name from the binary magic and total that follow.
        out.write(0x00)
        out.writeIntLe(MAGIC_HEADER)
        out.writeIntLe(totalSize)
        return out.toByteArray()
    }

    /** Завершающий пакет: `gs <total>,0,<checksum u32 LE>,<имя>`. */
    fun finish(totalSize: Int, checksum: Int, name: String): ByteArray {
        val out = ByteArrayOutputStream()
        out.writeAscii("gs $totalSize,0,")
        // The checksum goes in as four raw bytes, not as decimal text.
        out.writeIntLe(checksum)
        out.writeAscii(",")
        out.write(Win1251.encode(name))
        return out.toByteArray()
    }

    private fun ByteArrayOutputStream.writeAscii(text: String) {
        write(text.toByteArray(Charsets.US_ASCII))
    }

    private fun ByteArrayOutputStream.writeIntLe(value: Int) {
        // Lowest byte first, so 0x2212A441 is written as 41 A4 12 22.
        write(value and 0xFF)
        write((value ushr 8) and 0xFF)
        write((value ushr 16) and 0xFF)
        write((value ushr 24) and 0xFF)
    }

    private companion object {
        /** `0x2212A441`, пишется little-endian — приставка чанка. */
        const val MAGIC_HEADER = 0x2212A441
    }
}
