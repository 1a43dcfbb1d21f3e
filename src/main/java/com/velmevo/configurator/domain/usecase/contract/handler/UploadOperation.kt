/*
 * Takes a version already in the firmware store, finds its major version and uploads it with the
 * chosen target and force flag, returning null on success.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.gson.PluginArgs

/**
 * `firmware.upload(version, target?, {force}?)`: выгрузка скачанной в кэш версии на прибор
 * через [FirmwareChannelHandler.upload]. Провал пробрасывается исключением.
 */
class UploadOperation(private val handler: FirmwareChannelHandler) : ContractOperationHandler {

    override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
        val version = args.getString(0)
        val target = handler.target(args.getStringOrNull(1))
        val force = (args.getAnyOrNull(2) as? Map<*, *>)?.get("force") == true
        // Nothing is downloaded here: a version that is not yet cached, for example one never
        // fetched by prefetch, fails with IllegalStateException from error().
        val binary = handler.store.read(version, target) ?: error("прошивка $version не скачана")
        val major = handler.uploadMajorOf(binary) ?: error("не определена версия прошивки $version")
        // Version 2.1, for example, is reported under the file name 2.1.bin.
        handler.upload(binary, target, major, force, "$version.bin")
        return null
    }
}
