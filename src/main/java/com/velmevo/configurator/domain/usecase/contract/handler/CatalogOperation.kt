/*
 * Answers a plugin's catalog request. It reads the connected device's boot and hardware
 * generations from shared app state and fetches matching firmware versions in the requested
 * language, with "ru" used when none is given.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.gson.PluginArgs

/**
 * `firmware.getCatalog(lang?)`: список версий прошивки под поколения подключённого прибора
 * ([FirmwareChannelHandler.catalog]). Поколения неизвестны или каталог не получен — null.
 */
class CatalogOperation(private val handler: FirmwareChannelHandler) : ContractOperationHandler {

    override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
        val device = handler.appState.state.value.deviceInfo
        val bootGeneration = device?.bootGenSo ?: 0
        val hardGeneration = device?.hardGenSo ?: 0
        // No device (null becomes 0) and a boot generation of 0 both stop here; a hardware
        // generation of 0 on its own still goes on to the fetch.
        if (bootGeneration == 0) {
            handler.log.w(TAG, "каталог без прибора: поколения неизвестны")
            return null
        }
        val lang = args.getStringOrNull(0) ?: DEFAULT_LANG
        // A failed fetch is logged and turned into null, so the plugin receives null rather than
        // an exception.
        return handler.catalog.fetch(bootGeneration, hardGeneration, lang).getOrElse {
            handler.log.w(TAG, "каталог не получен: ${it.message}")
            null
        }
    }

    private companion object {
        const val TAG = "FirmwareCatalogOp"
        const val DEFAULT_LANG = "ru"
    }
}
