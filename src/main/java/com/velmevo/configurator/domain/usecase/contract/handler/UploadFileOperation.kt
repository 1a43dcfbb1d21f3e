/*
 * Reads a user-picked file, finds its major version and passes the bytes, target, force flag and a
 * display name to the shared upload routine, returning null on success.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.gson.PluginArgs

/**
 * `firmware.uploadFile(uri, target?, {force}?)`: выгрузка бинаря из файла пользователя на прибор
 * через [FirmwareChannelHandler.upload]. Провал пробрасывается исключением.
 */
class UploadFileOperation(private val handler: FirmwareChannelHandler) : ContractOperationHandler {

    override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
        val uri = args.getString(0)
        val target = handler.target(args.getStringOrNull(1))
        // force is true only for a map argument whose force entry equals Boolean true; a string
        // "true" or a missing third argument gives false.
        val force = (args.getAnyOrNull(2) as? Map<*, *>)?.get("force") == true
        val binary = handler.files.readAllBytes(uri)
        val filename = handler.files.displayName(uri) ?: uri
        val major = handler.uploadMajorOf(binary) ?: error("не определена версия прошивки $filename")
        handler.upload(binary, target, major, force, filename)
        return null
    }
}
