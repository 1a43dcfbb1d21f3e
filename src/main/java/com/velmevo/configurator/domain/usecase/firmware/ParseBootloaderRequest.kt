package com.velmevo.configurator.domain.usecase.firmware

import com.velmevo.configurator.domain.model.firmware.BootVersion
import com.velmevo.configurator.domain.model.firmware.BootloaderRequest
import com.velmevo.configurator.domain.util.Crc16
import javax.inject.Inject

/**
 * Разбирает кадр-запрос загрузчика: [BootloaderRequest.length], [BootloaderRequest.bootVersion], серийник, номер
 * прошивки, смещение, размер запрашиваемой порции и CRC-16.
 *
 * Порядок полей (29 байт):
 *  - `0..1`  uint16 (2)  — `BootMessageLength`, от 29 до 255
 *  - `2..3`  BootVersion (2)
 *  - `4..18` SerialNumber (15)
 *  - `19..20`uint16 (2)  — `FirmwareNumber`
 *  - `21..24`uint32 (4)  — `Offset`
 *  - `25..26`uint16 (2)  — `DataSize` — размер страницы, которую запрашивает прибор
 *  - `27..28`uint16 (2)  — CRC-16 по байтам `0..26`
 *
 * Проверки: данных хватает на кадр, длина в допустимых пределах, CRC совпадает. При любой ошибке возвращает null — приёмник пропускает
 * ложный детект и ждёт следующего кадра.
 */
class ParseBootloaderRequest @Inject constructor() {

    operator fun invoke(data: ByteArray, from: Int = 0): BootloaderRequest? {
        // At least 29 bytes must remain after `from`. A shorter tail gives null instead of an
        // index exception.
        if (data.size - from < BootloaderRequest.SIZE) return null
        // Only the fixed 29 bytes are parsed, even when the length field is larger. Later bytes
        // are not read here.
        val frame = data.copyOfRange(from, from + BootloaderRequest.SIZE)

        val length = frame.readUInt16(0)
        if (length < BootloaderRequest.SIZE || length > MAX_LENGTH) return null
        // The CRC covers bytes 0..26 and is compared with the little-endian value stored at
        // 27..28.
        val expectedCrc = Crc16.of(frame, length = 27)
        if (frame.readUInt16(27) != expectedCrc) return null

        return BootloaderRequest(
            length = length,
            bootVersion = BootVersion.decode(frame.readUInt16(2)),
            serialNumber = frame.copyOfRange(4, 19),
            firmwareNumber = frame.readUInt16(19),
            offset = frame.readUInt32(21),
            dataSize = frame.readUInt16(25),
        )
    }

    /**
     * Little-endian. Masking with 0xFF stops negative bytes from sign-extending into the result.
     */
    private fun ByteArray.readUInt16(at: Int): Int =
        (this[at].toInt() and 0xFF) or ((this[at + 1].toInt() and 0xFF) shl 8)

    /**
     * The result is a Long, so values of 0x80000000 and above stay positive.
     */
    private fun ByteArray.readUInt32(at: Int): Long =
        (this[at].toLong() and 0xFF) or
                ((this[at + 1].toLong() and 0xFF) shl 8) or
                ((this[at + 2].toLong() and 0xFF) shl 16) or
                ((this[at + 3].toLong() and 0xFF) shl 24)

    private companion object {
        const val MAX_LENGTH = 255  // MAX_BOOT_MESSAGE_LENGTH
    }
}
