package com.velmevo.configurator.domain.usecase.remote

import com.velmevo.configurator.domain.model.remote.RemoteCommand
import com.velmevo.configurator.domain.model.remote.RemoteDevice
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.port.remote.RemoteApi
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.parser.DeviceInfoParserRepository

import javax.inject.Inject

/**
 * Читает паспорт прибора с сервера: из записи парка, из истории команд сервера или,
 * если нигде его нет, у самого прибора.
 */
class ReadRemoteDeviceInfo @Inject constructor(
    private val api: RemoteApi,
    private val parser: DeviceInfoParserRepository,
    private val log: LoggerRepository,
) {
    /**
     * Паспорт прибора с сервера.
     *
     * Сначала смотрит запись прибора в парке, затем историю команд сервера; если паспорта
     * нет и там — спрашивает прибор через [readFromDevice].
     */
    suspend operator fun invoke(
        imei: String,
        readFromDevice: suspend () -> DeviceInfo,
    ): RemoteDeviceInfo {
        val page = api.getDevices("", limit = 1, search = imei)

        // limit = 1 with the imei search can still return another device or none, so only an exact
        // imei match counts; a failed request gives null and falls through to the history.
        val device = page.value?.devices?.find { it.imei == imei }

        // The fleet record wins only when specsCode, bootGeneration and hardGeneration are all
        // set; otherwise the history is tried, keeping the record's name.
        device?.toDeviceInfo(imei)?.let { return RemoteDeviceInfo(it, device.name) }

        val fromHistory = fromCommandHistory(imei, device)
        if (fromHistory != null) {
            return RemoteDeviceInfo(fromHistory, device?.name)
        }

        log.i(
            TAG,
            if (device == null) "прибора $imei нет в парке и в истории команд — " +
                "сведения спросим у него самого"
            else "паспорта прибора $imei нет ни в записи парка, ни в истории команд — " +
                "спросим у него самого",
        )
        // The device may omit its imei; the requested one is filled in, but a reported one is
        // kept.
        val fromDevice = readFromDevice().withImei(imei)
        return RemoteDeviceInfo(fromDevice, device?.name)
    }

    /**
     * Собирает паспорт из самых свежих ответов на [PASSPORT_COMMANDS] в истории команд [imei].
     *
     * Код пользовательских спецификаций берётся из записи парка, если он там есть, иначе из
     * ответа на `USERSPEC`. Если какого-то нужного ответа нет — возвращает `null`.
     */
    private suspend fun fromCommandHistory(imei: String, device: RemoteDevice?): DeviceInfo? {
        val response = api.searchCommandHistory(imei, PASSPORT_COMMANDS)
        val commands = response.value

        // A failed history request is treated like an empty history, so the caller still gets an
        // answer from the device.
        if (commands == null) {
            log.w(TAG, "история команд прибора $imei не получена: ${response.error}")
            return null
        }

        // Any missing required answer abandons the history, so a partial passport is never
        // returned and the device itself is asked instead.
        val hardVersion = commands.latest("HARDVERSION") { HARD_VERSION_ANSWER.containsMatchIn(it) } ?: return null
        val softVersion = commands.latest("SOFTVERSION") { SOFT_VERSION_ANSWER.containsMatchIn(it) } ?: return null
        val specs = commands.latest("SPECS") { SPECS_ANSWER.containsMatchIn(it) } ?: return null

        // Same format as in toDeviceInfo: 5 becomes "101b". When the record has this code, no
        // USERSPEC answer is needed.
        val serverUserSpecs = device?.userSpecsCode?.let { "${java.lang.Long.toBinaryString(it)}b" }
        val userSpecsAnswer =
            serverUserSpecs ?: commands.latest("USERSPEC") { USER_SPEC_ANSWER.containsMatchIn(it) } ?: return null

        val base = DeviceInfo(null, null, null, null, null, null, null, null, null, imei)
        // Each parse step fills its fields into the result of the previous one, starting from a
        // passport holding only the imei.
        val withHardVersion = parser.parseHardVersion(hardVersion, base)
        val withSoft = parser.parseSoftVersion(softVersion, withHardVersion)
        val withSpecs = parser.parseSpecs(specs, withSoft)
        val combined = if (serverUserSpecs != null) {
            withSpecs.copy(userSpec = serverUserSpecs)
        } else {
            parser.parseUserSpec(userSpecsAnswer, withSpecs)
        }

        // Непустая версия прошивки из записи парка заменяет разобранную из истории.
        val version = device?.softVersion?.takeIf { it.isNotBlank() }
        val passport = if (version != null) combined.copy(softVersion = version) else combined

        log.i(TAG, "паспорт прибора $imei собран из истории команд сервера")
        return passport
    }

    /** Самый свежий (по `cmdId`) ответ на [command], подходящий под [expected]. */
    private fun List<RemoteCommand>.latest(command: String, expected: (String) -> Boolean): String? =
        filter { it.text.trim().equals(command, ignoreCase = true) }
            .mapNotNull { entry -> entry.response?.trim()?.takeIf(expected)?.let { entry.cmdId to it } }
            .maxByOrNull { it.first }
            ?.second

    /** Подставляет [imei], если прибор его не сообщил. */
    private fun DeviceInfo.withImei(imei: String) = if (this.imei.isNullOrBlank()) copy(imei = imei) else this

    /**
     * Паспорт из записи парка; `null`, если в ней нет `specsCode`, `bootGeneration` или
     * `hardGeneration`.
     */
    private fun RemoteDevice.toDeviceInfo(imei: String): DeviceInfo? {
        val code = specsCode ?: return null
        val boot = bootGeneration ?: return null
        val hardGen = hardGeneration ?: return null

        val model = marketingName
        // hwVersion дополняется нулями до четырёх цифр.
        val revision = hwVersion?.let { String.format("%04d", it) }

        return DeviceInfo(
            internalName = model,
            marketingName = model,
            hardVersion = revision,
            softVersion = softVersion,
            bootGeneration = String.format("%02d", boot),
            spec = code.toString(16).uppercase(),
            userSpec = userSpecsCode?.let { "${java.lang.Long.toBinaryString(it)}b" },
            hardGenSo = hardGen,
            bootGenSo = boot,
            imei = imei,
        )
    }

    private companion object {
        const val TAG = "ReadRemoteDeviceInfo"

        /** Команды, ответы на которые составляют паспорт прибора. */
        val PASSPORT_COMMANDS = listOf("HARDVERSION", "SOFTVERSION", "SPECS", "USERSPEC")

        /** Ответ вида `HARDVERSION=0,2`. */
        val HARD_VERSION_ANSWER = Regex("""^HARDVERSION=\s*\d+\s*,\s*\d+""")

        /** Ответ, содержащий версию вида `Soft=3.2`. */
        val SOFT_VERSION_ANSWER = Regex("""Soft=\d+(\.\d+)*""")

        /** Ответ `SPECS:…(код)`, где код — шестнадцатеричное число или четыре группы через двоеточие. */
        val SPECS_ANSWER = Regex("""^SPECS:[^;(]*\(([0-9A-Fa-f]+(:[0-9A-Fa-f]+){3}|[0-9A-Fa-f]+)\)""")

        /** `USERSPEC: …` и `USERSPEC=…`. */
        val USER_SPEC_ANSWER = Regex("""^USERSPEC\s*[:=]\s*\S+""")
    }
}
