package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.firmware.CachedFirmware
import com.velmevo.configurator.domain.model.firmware.FirmwareTarget
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.firmware.FirmwareCatalog
import com.velmevo.configurator.domain.port.firmware.FirmwareProgressSink
import com.velmevo.configurator.domain.port.firmware.FirmwareStore
import com.velmevo.configurator.domain.port.plugin.UserFiles
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import com.velmevo.configurator.domain.usecase.firmware.ParseFirmwareHeader
import com.velmevo.configurator.domain.usecase.firmware.ParseFirmwareVersions
import com.velmevo.configurator.domain.usecase.firmware.UploadFirmware

import javax.inject.Inject

/**
 * Канал `firmware` плагин-контракта: версии с прибора, каталог, скачивание и кэш бинарей, разбор заголовков,
 * выгрузка на прибор и её отмена.
 *
 * [notifications] — шина уведомлений ядра: успех/провал выгрузки шлётся из общего [upload]. Провал дополнительно
 * пробрасывается исключением. Ключ дедупа — `firmware:upload:<имя>`.
 */
public class FirmwareChannelHandler @Inject constructor(
    val device: PluginBridgeRepository,
    val appState: AppStateRepository,
    val parseVersions: ParseFirmwareVersions,
    val parseHeader: ParseFirmwareHeader,
    val catalog: FirmwareCatalog,
    val store: FirmwareStore,
    val files: UserFiles,
    private val uploadFirmware: UploadFirmware,
    private val progress: FirmwareProgressSink,
    private val notifications: NotificationSender,
    val log: LoggerRepository,
) : ChannelHandler {
    override val namespace: String = "firmware"

    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "getVersions" to ContractOperationHandler { _, _ ->
            // Два раунда через [PluginBridgeRepository.sendCommand]: SOFTVERSION (без него — null), затем
            // COMPATTIMESTAMP (best-effort). Парсинг ответов — [parseVersions].
            val softVersionRaw = device.sendCommand(COMMAND_SOFT_VERSION).getOrElse {
                log.w(TAG, "не прочитан SOFTVERSION: ${it.message}")
                return@ContractOperationHandler null
            }
            // A failure here is dropped, and parseVersions receives null for the compat part.
            val compatRaw = device.sendCommand(COMMAND_COMPAT_TIMESTAMP).getOrNull()
            parseVersions(softVersionRaw, compatRaw)
        },
        "getCatalog" to CatalogOperation(this),
        "download" to ContractOperationHandler { args, _ ->
            download(args.getString(0), target(args.getStringOrNull(1)))
        },
        "prefetch" to PrefetchOperation(this),
        "listCached" to ContractOperationHandler { args, _ -> store.cached(target(args.getStringOrNull(0))) },
        "listCachedWithHeaders" to ContractOperationHandler { args, _ ->
            val target = target(args.getStringOrNull(0))
            // A module whose header bytes are missing or unparsable is still listed, with null
            // version and timestamp.
            store.cached(target).map { module ->
                val header = store.readHeaderBytes(module, target)?.let { parseHeader(it) }
                CachedFirmware(module, header?.version, header?.timestamp?.toInt())
            }
        },
        "inspectFile" to InspectFileOperation(this),
        "upload" to UploadOperation(this),
        "uploadFile" to UploadFileOperation(this),
        "cancel" to ContractOperationHandler { _, _ ->
            store.cancel()
            // The ok flag is returned whenever store.cancel returns, whether or not anything was
            // running.
            mapOf("ok" to true)
        },
    )

    /**
     * Мажорная версия (`MAJOR`) для выгрузки: из заголовка бинаря, если она больше нуля, иначе `Soft=N` из ответа
     * status; нет мажора — null.
     */
    suspend fun uploadMajorOf(binary: ByteArray): Int? {
        // The header's major wins only when it is above zero. A missing header or a major of zero
        // or below falls through to the status query.
        parseHeader(binary)?.let { if (it.major > 0) return it.major }
        // A failed status command returns null rather than propagating the error.
        val status = device.sendCommand(COMMAND_STATUS).getOrNull() ?: return null
        // Only the first `Soft=N` match counts, so "Soft=12" gives 12. A digit run too large for
        // Int yields null through toIntOrNull instead of throwing.
        return SOFT_VERSION_PATTERN.find(status)?.groupValues?.get(1)?.toIntOrNull()
    }

    /**
     * Выгрузка на прибор; успех/провал всплывают уведомлением с [filename] (оно же ключ дедупа). Провал
     * дополнительно пробрасывается наверх.
     */
    suspend fun upload(binary: ByteArray, target: FirmwareTarget, versionMajor: Int, force: Boolean, filename: String) {
        // Success and failure share one dedup key per filename. On failure the notification body
        // ends with an empty message if the error has none, and the same error is rethrown after
        // notifying.
        uploadFirmware(binary, target, versionMajor, force).fold(
            onSuccess = {
                notifications.notify(
                    kind = NotificationKind.FIRMWARE_UPLOADED,
                    severity = NotificationSeverity.SUCCESS,
                    message = filename,
                    dedupeKey = "firmware:upload:$filename",
                )
            },
            onFailure = { err ->
                notifications.notify(
                    kind = NotificationKind.FIRMWARE_UPLOAD_FAILED,
                    severity = NotificationSeverity.ERROR,
                    message = "$filename — ${err.message ?: ""}",
                    dedupeKey = "firmware:upload:$filename",
                )
                throw err
            },
        )
    }

    /**
     * Скачивание [version] для [target] через [FirmwareStore] с учётом поколений прибора и прогрессом.
     * Возвращает результат хранилища; при неизвестном поколении бутлоадера или ошибке — null.
     */
    suspend fun download(version: String, target: FirmwareTarget): Long? {
        // This reads a single snapshot of the app state, taken at call time.
        val device = appState.state.value.deviceInfo
        // A null deviceInfo and an unset field both collapse to 0, which is treated as unknown.
        val bootGeneration = device?.bootGenSo ?: 0
        val hardGeneration = device?.hardGenSo ?: 0
        // Only the boot generation gates the download. A hard generation of zero is passed to the
        // store as is.
        if (bootGeneration == 0) {
            // Поколения прибора неизвестны — скачивать не для чего.
            log.w(TAG, "скачивание без прибора: поколения неизвестны")
            return null
        }
        // Id прогресса: версия и цель.
        val id = "$version-${target.value}"
        // Both failure paths end in null: an unknown boot generation and a failed store download
        // look the same to the caller, and the store error is only logged. The progress id is the
        // version, a dash and `target.value`; for example, version "3.1" gives "3.1-" followed by
        // the target value.
        return store.download(version, target, bootGeneration, hardGeneration) { got, total ->
            progress.emit(id, target, PHASE_DOWNLOADING, got, total)
        }.fold(
            onSuccess = { it },
            onFailure = { err ->
                log.w(TAG, "не скачано ${target.value} $version: ${err.message}")
                null
            },
        )
    }

    /** Сырое имя цели → домен; незнакомое/null → [FirmwareTarget.FIRMWARE]. */
    fun target(raw: String?): FirmwareTarget = raw?.let { FirmwareTarget.fromString(it) } ?: FirmwareTarget.FIRMWARE

    private companion object {
        const val TAG = "FirmwareChannelHandler"
        /** Фаза скачивания в прогрессе, шлётся как сырая строка. */
        const val PHASE_DOWNLOADING = "downloading"

        const val COMMAND_SOFT_VERSION = "SOFTVERSION" // @Transport-literal-ok
        const val COMMAND_COMPAT_TIMESTAMP = "COMPATTIMESTAMP" // @Transport-literal-ok
        /** Запрос status: из ответа берём мажор `Soft=N`. */
        const val COMMAND_STATUS = "status"
        const val DEFAULT_LANG = "ru"

        /** `Soft=N` в ответе status → N (мажор). */
        val SOFT_VERSION_PATTERN = Regex("""Soft=(\d+)""")
    }
}
