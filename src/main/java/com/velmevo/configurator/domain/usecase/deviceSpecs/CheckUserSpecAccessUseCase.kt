package com.velmevo.configurator.domain.usecase.deviceSpecs

import javax.inject.Inject

/**
 * UseCase для проверки доступа к функциональности на основе USER SPEC устройства.
 *
 * USER SPEC — это 15-битная маска (строка "000000000000000"), где каждый бит
 * представляет разрешение на определённую функциональность.
 *
 * Маппинг операций:
 * - bit 1  = gnss
 * - bit 2  = outs
 * - bit 3  = ble
 * - bit 4  = wifi
 * - bit 5  = rs232
 * - bit 6  = rs485
 * - bit 7  = can
 * - bit 8  = 1wire
 * - bit 9  = archive
 * - bit 10 = webdav
 * - bit 11 = signaling
 * - bit 12 = geozones
 * - bit 13 = autoinfo
 * - bit 14 = msgbus
 * - bit 15 = blecfg
 *
 * Пример:
 * - userSpec = "000000000000001" → только gnss (bit 1 = 1)
 * - userSpec = "000000000000000" → всё заблокировано
 */
class CheckUserSpecAccessUseCase @Inject constructor() {

    /**
     * Проверяет доступ к операции по USER SPEC устройства.
     *
     * @param userSpec 15-битная строка маски (например "000000000000001")
     * @param trait Название операции (gnss, outs, ble, msgbus, etc.)
     * @return true если доступ разрешён, false если заблокирован
     */
    operator fun invoke(userSpec: String?, trait: String): Boolean {
        // Получаем битовую позицию для операции (1-15)
        val bitPosition = mapOperationToBit(trait) ?: return true // если операция неизвестна - разрешаем

        // Если userSpec null - разрешаем всё
        if (userSpec == null) return true

        // Убираем суффикс "b" если есть
        val cleanSpec = userSpec.removeSuffix("b")

        // Дополняем строку нулями слева до 15 символов
        val paddedSpec = cleanSpec.padStart(15, '0')

        if (bitPosition > paddedSpec.length) return true

        // Bits count from the right end, so bit 1 is the last character. For "101b" the spec
        // becomes "000000000000101": gnss reads index 14, which is '1', and outs reads index 13,
        // which is '0'. A longer spec keeps its extra characters on the left.
        val bitIndex = paddedSpec.length - bitPosition
        // Any character other than '1' at that position denies access.
        return paddedSpec[bitIndex] == '1'
    }

    /**
     * Matching ignores case, and aliases share a bit: gzone and geozones both map to 12. Unknown
     * names give null, which the caller treats as allowed.
     */
    private fun mapOperationToBit(operation: String): Int? {
        return when (operation.lowercase()) {
            "gnss" -> 1
            "outs" -> 2
            "ble" -> 3
            "wifi" -> 4
            "rs232" -> 5
            "rs485" -> 6
            "can" -> 7
            "1wire" -> 8
            "archive" -> 9
            "webdav" -> 10
            "signaling" -> 11
            "geozones", "gzone" -> 12
            "autoinfo", "autoinformer" -> 13
            "msgbus", "messagebus" -> 14
            "blecfg", "bleconfig" -> 15
            else -> null
        }
    }
}
