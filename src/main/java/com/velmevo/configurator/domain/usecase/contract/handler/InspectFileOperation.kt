/*
 * Reads the user's file at the URI given as the first argument through the handler's file access,
 * and returns whatever the handler's header parser makes of those bytes.
 */
package com.velmevo.configurator.domain.usecase.contract.handler

import com.velmevo.configurator.domain.model.contract.PluginCallContext
import com.velmevo.configurator.domain.port.contract.ContractOperationHandler
import com.velmevo.configurator.domain.repository.gson.PluginArgs

/**
 * `firmware.inspectFile(uri)`: заголовок бинаря из файла пользователя
 * ([FirmwareChannelHandler.parseHeader]); не образ прошивки — null.
 */
class InspectFileOperation(private val handler: FirmwareChannelHandler) : ContractOperationHandler {

    override suspend fun invoke(args: PluginArgs, context: PluginCallContext): Any? {
        val uri = args.getString(0)
        return handler.parseHeader(handler.files.readBytes(uri))
    }
}
