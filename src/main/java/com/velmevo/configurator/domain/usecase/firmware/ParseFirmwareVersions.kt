package com.velmevo.configurator.domain.usecase.firmware

import com.velmevo.configurator.domain.model.firmware.FirmwareComponent
import com.velmevo.configurator.domain.model.firmware.FirmwareVersions
import javax.inject.Inject

/**
 * Разбирает строку версий, которую отдаёт прибор: поля `Soft=`, `Commit=`, `Bootloader=`, `Recovery=`, `Stability=`, `Ts=`;
 * всё после маркера `Bluetooth` относится к BT-модулю.
 *
 * Парсинг регулярками, а не индексами по словам; поля Bluetooth в строке может не быть вовсе.
 *
 * [compatTimestamp] опционален: если передан, из него берётся порог `Min` в
 * [FirmwareVersions.minAllowedTimestamp].
 */
class ParseFirmwareVersions @Inject constructor() {

    operator fun invoke(softVersionResponse: String, compatTimestamp: String? = null): FirmwareVersions {
        // Всё, что начинается с маркера "Bluetooth" (без учёта регистра), — BT-часть.
        val btMarkerIndex = softVersionResponse.indexOf(BLUETOOTH_MARKER, ignoreCase = true)
        // find returns the first match. Cutting at the marker stops the BT module's Soft= and
        // Commit= from being taken as the main ones.
        val mainPart = if (btMarkerIndex >= 0) softVersionResponse.take(btMarkerIndex) else softVersionResponse
        val bluetoothPart = if (btMarkerIndex >= 0) softVersionResponse.substring(btMarkerIndex) else ""

        // A component is null when its version key is missing. Ts and Min give null when they are
        // absent or too large for toLongOrNull.
        return FirmwareVersions(
            firmware = component(SOFT.find(mainPart), COMMIT.find(mainPart)),
            bootloader = component(BOOTLOADER.find(mainPart), null),
            recovery = component(RECOVERY.find(mainPart), null),
            ble = component(SOFT.find(bluetoothPart), COMMIT.find(bluetoothPart)),
            stabilityRaw = STABILITY.find(mainPart)?.let { it.groupValues[1] },
            currentFirmwareTimestamp = TIMESTAMP.find(mainPart)?.groupValues?.get(1)?.toLongOrNull(),
            minAllowedTimestamp = compatTimestamp?.let { MIN_TIMESTAMP.find(it) }?.groupValues?.get(1)?.toLongOrNull(),
        )
    }

    /**
     * A commit without a version is dropped, because the component exists only when the version
     * matched.
     */
    private fun component(version: MatchResult?, commit: MatchResult?): FirmwareComponent? =
        version?.groupValues?.get(1)?.let { FirmwareComponent(it, commit?.groupValues?.get(1)) }

    private companion object {
        const val BLUETOOTH_MARKER = "Bluetooth"

        /**
         * Only digits and dots are captured, so "Soft=1.2-rc" yields "1.2".
         */
        val SOFT = Regex("Soft=([0-9.]+)")
        val COMMIT = Regex("Commit=([0-9A-Fa-f]+)")

        // Отрицательный просмотр назад: ключ не сматчится, если перед ним стоит буква (часть более длинного имени поля).
        val BOOTLOADER = Regex("(?<![A-Za-z])Bootloader=([0-9.]+)")
        val RECOVERY = Regex("(?<![A-Za-z])Recovery=([0-9.]+)")
        val STABILITY = Regex("Stability=([0-9A-Fa-f]+)")
        /**
         * A key such as "xTs=" is skipped because a letter precedes it. Digits only, so the value
         * never carries a sign.
         */
        val TIMESTAMP = Regex("(?<![A-Za-z])Ts=(\\d+)")
        val MIN_TIMESTAMP = Regex("Min=(\\d+)")
    }
}
