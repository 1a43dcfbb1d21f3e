/*
 * Queries the connected device with five text commands in a fixed order and folds each reply into
 * one DeviceInfo value, which is passed from step to step. Each command goes through waitResponse.
 * That method sends the command with a reply filter from isMatching, retries when the send fails,
 * and hands the matched reply to processResponse for parsing. The whole run is wrapped in a
 * Result.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.models.constants.DeviceCommands
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.repository.parser.DeviceInfoParserRepository
import com.velmevo.configurator.domain.util.rethrowIfCancelled
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

/**
 * Читает аппаратные/программные характеристики устройства и спецификацию.
 * Возвращает уже полностью собранный [DeviceInfo].
 *
 * Ошибка обязательных запросов (HARDVERSION, SOFTVERSION, SPECS, USERSPEC)
 * возвращается назад. Опциональный IMEI оставлен best-effort.
 */
class ReadDeviceInfoUseCase @Inject constructor(
    private val connection: ConnectionManagerRepository,
    private val parser: DeviceInfoParserRepository,
    private val log: LoggerRepository,
) {
    suspend operator fun invoke(): Result<DeviceInfo> = runCatching {
        // Every field starts null, and each parser call returns the DeviceInfo that replaces this
        // value for the next command.
        var deviceInfo = DeviceInfo(null, null, null, null, null, null, null, null, null)

        deviceInfo = waitResponse(deviceInfo, "HARDVERSION")
        deviceInfo = waitResponse(deviceInfo, "SOFTVERSION")
        deviceInfo = waitResponse(deviceInfo, "SPECS")
        deviceInfo = waitResponse(deviceInfo, "USERSPEC")

        // IMEI gets one attempt with a 3000 ms timeout. If it fails, the error is logged and the
        // info from USERSPEC is kept, while a failure in any of the four steps above ends the
        // whole call.
        runCatching { deviceInfo = waitResponse(deviceInfo, "IMEI", attempts = IMEI_ATTEMPTS, timeoutMs = IMEI_TIMEOUT_MS) }
            .onFailure { e ->
                coroutineContext.ensureActive()
                log.w(LOG_TAG, "IMEI не прочитан, показывать нечего: ${e.message}")
            }

        log.d(LOG_TAG, "Final Device Info: $deviceInfo")
        deviceInfo
    }.onFailure { coroutineContext.ensureActive() }

    private suspend fun waitResponse(
        deviceInfo: DeviceInfo,
        command: String,
        attempts: Int = MAX_ATTEMPTS,
        timeoutMs: Long = COMMAND_TIMEOUT_MS,
    ): DeviceInfo {
        var info = deviceInfo
        repeat(attempts) { attempt ->
            try {
                log.d(LOG_TAG, "Sending command (attempt ${attempt + 1}): $command")
                // The predicate tells the connection which reply belongs to this command.
                val raw = connection.sendCommand(
                    command,
                    timeoutMs,
                    { r -> isMatching(command, r) },
                ).getOrThrow()
                log.d(LOG_TAG, "Received: $raw")
                info = processResponse(command, raw, info)
                log.d(LOG_TAG, "Response processed for command: $command")
                // The first success returns at once and skips the remaining attempts.
                return info
            } catch (e: Exception) {
                rethrowIfCancelled()
                log.e(LOG_TAG, "Error command: $command (attempt ${attempt + 1}): ${e.message}")
                // With the default of 3 attempts, failures on attempts 0 and 1 are logged and
                // retried, and attempt 2 rethrows. With IMEI's single attempt, the first failure
                // rethrows.
                if (attempt == attempts - 1) throw e
            }
        }
        // Reached only when attempts is zero, which returns the input unchanged.
        return info
    }

    /**
     * Unknown commands return false, so no reply would ever match them.
     */
    private fun isMatching(command: String, raw: String): Boolean = when (command) {
        "HARDVERSION" -> raw.startsWith("HARDVERSION=");
        "SOFTVERSION" -> raw.contains("Soft=");
        "SPECS" -> raw.startsWith("SPECS:");
        "USERSPEC" -> raw.startsWith("USERSPEC");
        "IMEI" -> DeviceCommands.IMEI_RESP_REGEX.containsMatchIn(raw);
        else -> false
    }

    private fun processResponse(command: String, raw: String, deviceInfo: DeviceInfo): DeviceInfo = when (command) {
        "HARDVERSION" -> parser.parseHardVersion(raw, deviceInfo);
        "SOFTVERSION" -> parser.parseSoftVersion(raw, deviceInfo);
        "SPECS" -> parser.parseSpecs(raw, deviceInfo);
        "USERSPEC" -> parser.parseUserSpec(raw, deviceInfo);
        "IMEI" -> parser.parseImei(raw, deviceInfo);
        else -> deviceInfo
    }

    companion object {
        private const val LOG_TAG = "ReadDeviceInfoUseCase"
        private const val MAX_ATTEMPTS = 3
        private const val COMMAND_TIMEOUT_MS = 5000L
        private const val IMEI_ATTEMPTS = 1
        private const val IMEI_TIMEOUT_MS = 3000L
    }
}
