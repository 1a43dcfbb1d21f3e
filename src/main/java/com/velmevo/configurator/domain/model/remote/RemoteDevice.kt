package com.velmevo.configurator.domain.model.remote

/**
 * A single device as seen on the Remote Device Management server.
 *
 * `statusCode == 1` counts as online. `name` / `marketingName` / `softVersion` may be null.
 */
data class RemoteDevice(
    val imei: String,
    val name: String?,
    val marketingName: String?,
    val softVersion: String?,
    val statusCode: Int,
    val statusName: String,
    val lastSeen: String?,
    val groupId: String?,
    val groupPath: String?,
    val commandQueueSize: Int?,
    val firmwareInProgress: String?,
    val firmwareProgress: Int?,
    val updateStatusName: String?,
    val bootGeneration: Int? = null,
    val hardGeneration: Int? = null,
    val hwVersion: Int? = null,
    val specsCode: Long? = null,
    val specsCodeExt: Long? = null,
    val userSpecsCode: Long? = null,
) {
    /**
     * Any status code other than exactly one, including codes unknown here, reads as offline;
     * statusName is never consulted.
     */
    val isOnline: Boolean get() = statusCode == STATUS_ONLINE

    /**
     * Private, so code outside this class cannot compare against the constant and must use
     * isOnline.
     */
    private companion object {
        const val STATUS_ONLINE = 1
    }
}
