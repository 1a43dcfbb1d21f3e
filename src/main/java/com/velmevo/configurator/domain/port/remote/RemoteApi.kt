package com.velmevo.configurator.domain.port.remote

import com.velmevo.configurator.domain.model.remote.RemoteCommand
import com.velmevo.configurator.domain.model.remote.RemoteCommandSubmission
import com.velmevo.configurator.domain.model.remote.RemoteDevicePage
import com.velmevo.configurator.domain.model.remote.RemoteGroup
import com.velmevo.configurator.domain.model.remote.RemoteResponse

/**
 * Клиент REST API дистанционного обслуживания.
 */
interface RemoteApi {
    /**
     * Отправить команды конфигурации/диагностики устройству [imei] через канал дистанционного доступа.
     */
    suspend fun sendCommands(imei: String, commands: List<String>): RemoteResponse<RemoteCommandSubmission>

    /**
     * История команд устройства [imei] для транзакции [transactionId].
     */
    suspend fun getCommandHistory(imei: String, transactionId: String): RemoteResponse<List<RemoteCommand>>

    /**
     * Поиск в истории команд устройства [imei] по списку [commands].
     */
    suspend fun searchCommandHistory(imei: String, commands: List<String>): RemoteResponse<List<RemoteCommand>>

    /**
     * Переименовать устройство [imei].
     */
    suspend fun renameDevice(imei: String, name: String): RemoteResponse<Unit>

    /**
     * Постраничный список устройств в группе [groupId].
     */
    suspend fun getDevices(
        groupId: String,
        offset: Int = 0,
        limit: Int = 50,
        order: String = "imei asc",
        recursively: Boolean = false,
        search: String? = null,
    ): RemoteResponse<RemoteDevicePage>

    /**
     * Список групп устройств.
     */
    suspend fun getGroups(): RemoteResponse<List<RemoteGroup>>
}
