/*
 * Maps devspec operation names to handlers that forward to two injected sources: the plugin bridge
 * for traits, requirement checks and device version, and the catalog for listing and reading XML
 * configurations. Each handler gets an argument list and a second, unused parameter, and returns
 * the delegate's result directly.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.devspec.XmlConfigRef
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.port.devspec.DeviceSpecCatalog
import com.velmevo.configurator.domain.repository.adapter.plugin.DevSpecPluginBridgeRepository
import javax.inject.Inject

/**
 * devspec-хендлеры на [DevSpecPluginBridgeRepository] (трейты, требования,
 * версия устройства) и [DeviceSpecCatalog]: pull-API каталога xml-конфигураций.
 */
class DevSpecChannelHandler @Inject constructor(
    private val devSpec: DevSpecPluginBridgeRepository,
    private val catalog: DeviceSpecCatalog,
) : ChannelHandler {
    override val namespace = "devspec"

    /**
     * checkTrait and checkRequirements pass the first argument to the bridge as a string.
     * getTraits, getDeviceVersion and listXmlConfigs read no arguments.
     */
    override val operations: Map<String, ContractOperationHandler> = mapOf(
        "getTraits" to ContractOperationHandler { _, _ -> devSpec.getTraits() },
        "checkTrait" to ContractOperationHandler { args, _ -> devSpec.checkTrait(args.getString(0)) },
        "checkRequirements" to ContractOperationHandler { args, _ -> devSpec.checkRequirements(args.getString(0)) },
        "getDeviceVersion" to ContractOperationHandler { _, _ -> devSpec.getVersion() },

        // Чтение XML-конфигов через pull-API каталога. `listXmlConfigs`
        // отдаёт список конфигураций, `readXmlConfig` — содержимое выбранной
        // конфигурации по `(bootGeneration, hardwareVersion, firmwareVersion)`.
        "listXmlConfigs" to ContractOperationHandler { _, _ -> catalog.list() },
        "readXmlConfig" to ContractOperationHandler { args, _ ->
            val req = args.getAnyOrNull(0) as? Map<*, *>
                ?: error("не указана конфигурация")
            // The first argument must be a map holding all three fields as String values. An
            // absent argument, a non-map argument, or a key that is missing or holds another type
            // (for example a number for hardwareVersion) throws IllegalStateException through
            // error before the catalog is queried.
            val ref = XmlConfigRef(
                bootGeneration = req["bootGeneration"] as? String ?: error("нет bootGeneration"),
                hardwareVersion = req["hardwareVersion"] as? String ?: error("нет hardwareVersion"),
                firmwareVersion = req["firmwareVersion"] as? String ?: error("нет firmwareVersion"),
            )
            // A null result from the catalog becomes an IllegalStateException, so readXmlConfig
            // never returns null.
            catalog.read(ref) ?: error("конфигурация не найдена")
        },
    )
}
