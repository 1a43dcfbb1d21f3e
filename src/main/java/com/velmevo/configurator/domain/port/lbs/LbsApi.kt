/*
 * Declares suspend calls to the LBS service for two resources, device keys and BLE beacon lists.
 * Each resource can be listed, created, updated and deleted, device keys can also be read one by
 * one, and a beacon list can have its beacons replaced. Every call returns an LbsResponse instead
 * of a typed result.
 */
package com.velmevo.configurator.domain.port.lbs

import com.velmevo.configurator.domain.model.lbs.BleBeacon
import com.velmevo.configurator.domain.model.lbs.LbsResponse
import java.io.UnsupportedEncodingException

/**
 * Доменный порт LBS API: ключи устройств и списки BLE-маяков.
 * Ответы приходят в [com.velmevo.configurator.domain.model.lbs.LbsResponse].
 */
interface LbsApi {
    suspend fun listDeviceKeys(): LbsResponse
    /**
     * Each method that takes an id declares UnsupportedEncodingException. Java callers must handle
     * it, while Kotlin callers are not forced to.
     */
    @Throws(UnsupportedEncodingException::class)
    suspend fun getDeviceKey(id: String): LbsResponse
    /**
     * bleListId is nullable, so a key can be created without a beacon list.
     */
    suspend fun createDeviceKey(name: String, bleListId: String?): LbsResponse
    @Throws(UnsupportedEncodingException::class)
    suspend fun updateDeviceKey(id: String, name: String?, isActive: Boolean?, bleListId: String?): LbsResponse
    @Throws(UnsupportedEncodingException::class)
    suspend fun deleteDeviceKey(id: String): LbsResponse

    suspend fun listBleLists(): LbsResponse
    suspend fun createBleList(name: String, comment: String?): LbsResponse
    @Throws(UnsupportedEncodingException::class)
    suspend fun updateBleList(id: String, name: String?, comment: String?): LbsResponse
    @Throws(UnsupportedEncodingException::class)
    suspend fun deleteBleList(id: String): LbsResponse
    /**
     * All beacons for the list with this id are passed in one call.
     */
    @Throws(UnsupportedEncodingException::class)
    suspend fun replaceBeacons(id: String, beacons: List<BleBeacon>): LbsResponse
}
