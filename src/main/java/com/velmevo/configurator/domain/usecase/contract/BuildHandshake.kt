package com.velmevo.configurator.domain.usecase.contract

import com.velmevo.configurator.domain.model.contract.Handshake
import com.velmevo.configurator.domain.model.contract.OperationKind
import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractRegistry
import com.velmevo.configurator.domain.repository.LoggerRepository

import javax.inject.Inject

/**
 * Собирает рукопожатие: какие операции контракта доступны этому плагину.
 * Запрос попадает в итог, если у хоста есть его обработчик, событие — если есть
 * обработчик его пространства имён; в обоих случаях у плагина должно быть
 * разрешение, которого требует операция.
 */
class BuildHandshake @Inject constructor(
    private val registry: ContractRegistry,
    private val handlers: Map<String, @JvmSuppressWildcards ChannelHandler>,
    private val log: LoggerRepository,
) {
    /** Кэш хранит набор, не итог: зависит только от handlers+registry, не от контекста. */
    private val implementedRequests: Set<String> by lazy {
        // Ids are formed as "namespace.method", so a namespace "gps" with method "read" gives
        // "gps.read". They must match the registry's operationId values, or the request check
        // below never matches.
        handlers.values
            .flatMap { handler -> handler.operations.keys.map { "${handler.namespace}.$it" } }
            .toSet()
            .also { implemented ->
                // Операции обработчиков, которых реестр контракта не знает.
                implemented.filter { registry.byId(it) == null }.takeIf { it.isNotEmpty() }?.let {
                    log.e(
                        TAG,
                        "обработчики объявляют операции, которых нет в контракте: $it",
                    )
                }
            }
    }

    /**
     * The result keeps registry order. An operation with a null permission is offered to every
     * plugin.
     */
    operator fun invoke(context: PluginCallContext): Handshake = registry.operations
        .filter { operation ->
            when (operation.kind) {
                OperationKind.REQUEST -> operation.operationId in implementedRequests
                // An event needs only a handler for its namespace. No method of that handler is
                // checked.
                OperationKind.EVENT -> operation.namespace in handlers
            }
        }
        .filter { it.permission == null || it.permission in context.permissions }
        .map { it.operationId }
        .also { ids ->
            val events = registry.operations.count {
                it.kind == OperationKind.EVENT && it.operationId in ids
            }
            log.d(TAG, "handshake для ${context.pluginId}: ${ids.size} операций (из них событий $events), контракт ${registry.contractVersion}")
        }
        .let { available -> Handshake(contractVersion = registry.contractVersion, supportedOperations = available) }

    private companion object {
        const val TAG = "BuildHandshake"
    }
}
