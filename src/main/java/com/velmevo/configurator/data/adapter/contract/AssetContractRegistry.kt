/*
 * Reads a JSON manifest of contract operations from the app's assets and serves lookups by channel
 * and by operation id. `load` parses the whole file into one `Parsed` snapshot, calling
 * `parseOperation` for each entry. All public members read the same lazily built snapshot, so
 * whichever is called first triggers the asset read. If the asset cannot be read, every lookup
 * afterwards returns null or empty.
 */
package com.velmevo.configurator.data.adapter.contract

import android.content.Context
import com.velmevo.configurator.domain.model.contract.ContractOperation
import com.velmevo.configurator.domain.model.contract.OperationKind
import com.velmevo.configurator.domain.model.contract.OperationTransport
import com.velmevo.configurator.domain.models.plugin.Permission
import com.velmevo.configurator.domain.port.contract.ContractRegistry
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.google.gson.Gson
import com.google.gson.JsonObject
import javax.inject.Inject
import javax.inject.Singleton

/**
 * [ContractRegistry], читающий реестр операций из ассета
 * `assets/contract/contract.manifest.json` (его кладёт `scripts/sync-plugins.sh`).
 *
 * ## Отказ
 * Непрочитанный manifest ([MANIFEST_PATH]) ⇒ пустой контракт
 * (`"0.0.0"` + пустые индексы); причина пишется в лог.
 */
@Singleton
class AssetContractRegistry @Inject constructor(
    private val context: Context,
    private val gson: Gson,
    private val log: LoggerRepository,
) : ContractRegistry {

    /**
     * `Parsed` is an immutable snapshot. `byId` covers every parsed operation, while `byChannel`
     * leaves out operations whose kind is EVENT.
     */
    private data class Parsed(
        val version: String,
        val operations: List<ContractOperation>,
        val byChannel: Map<String, ContractOperation>,
        val byId: Map<String, ContractOperation>,
    )

    // by lazy → потокобезопасно (LazyThreadSafetyMode.SYNCHRONIZED); manifest читается один раз.
    private val parsed: Parsed by lazy { load() }

    /**
     * Any of these four members can be the first access that runs `load`. After that, they only
     * read the cached maps.
     */
    override val contractVersion: String get() = parsed.version
    override val operations: List<ContractOperation> get() = parsed.operations
    override fun byChannel(channel: String): ContractOperation? = parsed.byChannel[channel]
    override fun byId(operationId: String): ContractOperation? = parsed.byId[operationId]

    /**
     * Only the asset read is guarded. If the JSON is malformed, the `operations` array is missing,
     * or `parseOperation` throws, the exception leaves `load` and propagates to the caller of the
     * lazy accessor.
     */
    private fun load(): Parsed {
        val json = try {
            context.assets.open(MANIFEST_PATH).bufferedReader().use { it.readText() }
        } catch (e: Exception) {
            log.e(
                TAG,
                "не прочитан $MANIFEST_PATH — запустите ./scripts/sync-plugins.sh",
                e,
            )
            return Parsed(
                version = "0.0.0",
                operations = emptyList(),
                byChannel = emptyMap(),
                byId = emptyMap(),
            )
        }

        val root = gson.fromJson(json, JsonObject::class.java)
        // If `contractVersion` is missing, the version is "0.0.0", the same value used when the
        // read fails.
        val version = root.get("contractVersion")?.asString ?: "0.0.0"
        val ops = root.getAsJsonArray("operations")
            .mapNotNull { parseOperation(it.asJsonObject) }

        // For each channel, the first non-event operation wins. For example, if A and B both use
        // channel "x", `byChannel["x"]` is A and a warning names both.
        val byChannel = LinkedHashMap<String, ContractOperation>()
        for (op in ops) {
            // Events are skipped, so they never claim a channel and never trigger a duplicate
            // warning.
            if (op.kind == OperationKind.EVENT) continue
            val existing = byChannel[op.channel]
            if (existing == null) {
                byChannel[op.channel] = op
            } else {
                // Канал уже занят: остаётся первая операция, о дубле — громкий лог.
                log.w(
                    TAG,
                    "канал ${op.channel} несёт несколько операций: " +
                        "${existing.operationId} и ${op.operationId}; " +
                        "диспетчер будет использовать ${existing.operationId}",
                )
            }
        }
        // The logged count includes events and excludes entries that `parseOperation` dropped.
        log.i(TAG, "контракт $version: ${ops.size} операций")
        // `associateBy` keeps the last operation for a repeated operationId. This is the opposite
        // of `byChannel`, which keeps the first.
        return Parsed(
            version = version,
            operations = ops,
            byChannel = byChannel,
            byId = ops.associateBy { it.operationId },
        )
    }

    /**
     * Returns null, dropping the entry, when `operationId` is absent or `channel` is absent or
     * JSON null. Any `kind` other than "event" becomes REQUEST, including when `kind` is absent.
     * Any `transport` other than "send" becomes INVOKE. `senderBound` defaults to false.
     */
    private fun parseOperation(obj: JsonObject): ContractOperation? {
        val operationId = obj.get("operationId")?.asString ?: return null
        val channel = obj.get("channel")?.takeIf { !it.isJsonNull }?.asString ?: return null
        val permissionRaw = obj.get("permission")?.takeIf { !it.isJsonNull }?.asString
        // Отсутствие права ⇒ null, без дефолта. Неизвестное значение (fromString его не знает) —
        // пишем в лог и пропускаем операцию целиком.
        val permission = permissionRaw?.let { Permission.fromString(it) }
        // An absent or null permission keeps the operation with a null permission. A present value
        // that `fromString` rejects makes the entry disappear from all indexes.
        if (permissionRaw != null && permission == null) {
            log.e(TAG, "неизвестное право '$permissionRaw' у $operationId — операция пропущена")
            return null
        }
        // `namespace` и `method` обязательны: без них разбор бросает исключение.
        return ContractOperation(
            operationId = operationId,
            namespace = obj.get("namespace").asString,
            method = obj.get("method").asString,
            kind = when (obj.get("kind")?.asString) {
                "event" -> OperationKind.EVENT
                else -> OperationKind.REQUEST
            },
            channel = channel,
            transport = when (obj.get("transport")?.takeIf { !it.isJsonNull }?.asString) {
                "send" -> OperationTransport.SEND
                else -> OperationTransport.INVOKE
            },
            permission = permission,
            senderBound = obj.get("senderBound")?.takeIf { !it.isJsonNull }?.asBoolean ?: false,
        )
    }

    /**
     * `MANIFEST_PATH` is relative to the assets root, as `AssetManager.open` expects.
     */
    private companion object {
        const val TAG = "AssetContractRegistry"
        const val MANIFEST_PATH = "contract/contract.manifest.json"
    }
}
