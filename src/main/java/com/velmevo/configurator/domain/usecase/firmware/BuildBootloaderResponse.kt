package com.velmevo.configurator.domain.usecase.firmware

import com.velmevo.configurator.domain.model.firmware.BootloaderRequest
import com.velmevo.configurator.domain.util.Crc16
import javax.inject.Inject

/**
 * Собирает ответ на кадр [BootloaderRequest]: заголовок ответа загрузчика, страница прошивки для
 * запрошенной позиции и CRC-16.
 *
 * Входные данные — результат [ParseBootloaderRequest]. [firmware] — полный образ прошивки. Порядок полей в
 * заголовке ответа:
 *
 *  - `0..1`  uint16 (2)        — длина всего кадра = 29 + dataSize
 *  - `2..3`  BootVersion (2)   — версия протокола загрузчика (та же, что в запросе)
 *  - `4..18` SerialNumber (15) — серийник прибора (тот же, что в запросе)
 *  - `19..20`uint16 (2)        — `FirmwareNumber` = 0 для последней порции, иначе номер прошивки из запроса
 *  - `21..24`uint32 (4)        — смещение [BootloaderRequest.offset]
 *  - `25..26`uint16 (2)        — `dataSize`
 *  - `27..`  данные (`dataSize` байт)
 *  - `…`     uint16 (2)        — CRC-16 по всем байтам выше (входит в длину кадра)
 *
 * Последняя порция (offset + dataSize из запроса не меньше размера прошивки): `FirmwareNumber` = 0,
 * страница может быть короче [BootloaderRequest.dataSize] — передаём ровно `remaining` байт.
 */
class BuildBootloaderResponse @Inject constructor() {

    operator fun invoke(request: BootloaderRequest, firmware: ByteArray): ByteArray {
        // The last chunk is the one whose requested range reaches or passes the end of the image.
        // With a 1000-byte image, offset 960 and dataSize 64, 960 + 64 = 1024 ≥ 1000, so only 40
        // bytes are sent.
        val isLast = request.offset + request.dataSize >= firmware.size
        // If offset lies past the end, this is clamped to 0, so the frame carries only the header
        // and CRC.
        val remaining = (firmware.size - request.offset).coerceAtLeast(0L).toInt()

        val dataSize = if (isLast) remaining else request.dataSize

        // With a 64-byte page, total = 27 + 64 + 2 = 93. writeUInt16 keeps only the low 16 bits of
        // this value.
        val total = HEADER_SIZE + dataSize + 2 // header + data + CRC
        val out = ByteArray(total)

        out.writeUInt16(0, total)
        out.writeUInt16(2, request.bootVersion.encode())
        request.serialNumber.copyInto(out, destinationOffset = 4, startIndex = 0, endIndex = BootloaderRequest.SERIAL_SIZE)
        out.writeUInt16(19, if (isLast) LAST_CHUNK else request.firmwareNumber)
        out.writeUInt32(21, request.offset)
        out.writeUInt16(25, dataSize)

        if (dataSize > 0) {
            // This copies the image bytes [offset, offset + dataSize) right after the 27-byte
            // header.
            firmware.copyInto(out, destinationOffset = HEADER_SIZE, startIndex = request.offset.toInt(), endIndex = request.offset.toInt() + dataSize)
        }
        val crcPos = HEADER_SIZE + dataSize
        // The CRC covers every byte before crcPos, header and data alike, so it must be the last
        // value written.
        out.writeUInt16(crcPos, Crc16.of(out, length = crcPos))
        return out
    }

    /**
     * Little-endian, low byte first. Bits above 16 are dropped.
     */
    private fun ByteArray.writeUInt16(at: Int, value: Int) {
        this[at] = (value and 0xFF).toByte()
        this[at + 1] = ((value ushr 8) and 0xFF).toByte()
    }

    private fun ByteArray.writeUInt32(at: Int, value: Long) {
        this[at] = (value and 0xFF).toByte()
        this[at + 1] = ((value ushr 8) and 0xFF).toByte()
        this[at + 2] = ((value ushr 16) and 0xFF).toByte()
        this[at + 3] = ((value ushr 24) and 0xFF).toByte()
    }

    private companion object {
        const val HEADER_SIZE = 27  // BootMessageLength(2)+BootVersion(2)+SerialNumber(15)+FirmwareNumber(2)+Offset(4)+DataSize(2)
        const val LAST_CHUNK = 0
    }
}
