/*
 * Bridges the connected device's spec to plugins. A background collector watches app state, and
 * for each new device info it parses the spec into params, builds a native spec handle, copies its
 * traits into a cache and frees the handle. Trait queries read that cache, while requirement
 * checks build and free a fresh handle on every call. If a device yields no traits or the refresh
 * throws, a show-all flag makes trait and requirement checks pass. On disconnect the cache and the
 * flag are reset.
 */
package com.velmevo.configurator.domain.repositoryImpl.adapter.plugin

import com.velmevo.configurator.domain.model.plugin.PluginDeviceVersion
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.DevSpecPluginBridgeRepository
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecParamsParserRepository

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class DevSpecPluginBridgeImpl @Inject constructor(
    private val devSpec: DevSpecNativeDataSourceRepository,
    private val paramsParser: DevSpecParamsParserRepository,
    private val appState: AppStateRepository,
    private val log: LoggerRepository,
    private val scope: CoroutineScope,
) : DevSpecPluginBridgeRepository {

    companion object {
        private const val TAG = "DevSpecPluginBridge"
    }

    /**
     * Volatile because the collector coroutine writes both fields while callers may read them from
     * other threads.
     */
    @Volatile private var showAll: Boolean = false
    @Volatile private var cachedTraits: List<String> = emptyList()

    init {
        // Keep the traits cache in sync with the connected device; reset it on disconnect.
        scope.launch {
            appState.state
                .map { it.deviceInfo }
                .distinctUntilChanged()
                .collect { info ->
                    if (info != null) refreshCache(info) else {
                        cachedTraits = emptyList()
                        showAll = false
                    }
                }
        }
    }

    private fun refreshCache(deviceInfo: DeviceInfo) {
        try {
            val params = paramsParser.parseSpec(deviceInfo)
            val specHandle = devSpec.createDeviceSpec(params)
            try {
                cachedTraits = devSpec.getTraitsList(specHandle).toList()
                // An empty trait list means the device was not recognized, so checks are opened up
                // rather than failing everything.
                showAll = cachedTraits.isEmpty()
                if (showAll) {
                    val debugInfo = "spec=${deviceInfo.spec} hardVersion=${deviceInfo.hardVersion} " +
                            "bootGen=${deviceInfo.bootGenSo} hardGen=${deviceInfo.hardGenSo}"
                    log.w(TAG, "прибор не распознан библиотекой: признаков нет, требования разделов не проверяются. $debugInfo")
                } else {
                    log.i(TAG, "Cached ${cachedTraits.size} traits")
                }
            } finally {
                // Runs even if getTraitsList throws, so the handle is freed before the outer catch
                // sets show-all.
                devSpec.destroy(specHandle)
            }
        } catch (e: Exception) {
            log.e(TAG, "Failed to refresh traits cache: ${e.message}")
            cachedTraits = emptyList()
            showAll = true  // unknown traits -> show all
        }
    }

    /**
     * Can be empty while show-all is on, even though checkTrait then accepts any trait.
     */
    override fun getTraits(): List<String> = cachedTraits

    override fun checkTrait(trait: String): Boolean {
        if (showAll) return true
        return cachedTraits.contains(trait)
    }

    override fun checkRequirements(requirements: String): Boolean {
        // A blank requirement passes before show-all or device presence is even looked at.
        if (requirements.isBlank()) return true
        if (showAll) return true

        // Uses the current device info, not the cache, and fails when no device is connected.
        val deviceInfo = appState.state.value.deviceInfo ?: return false
        return try {
            val params = paramsParser.parseSpec(deviceInfo)
            val specHandle = devSpec.createDeviceSpec(params)
            try {
                devSpec.checkRequirements(specHandle, requirements)
            } finally {
                devSpec.destroy(specHandle)
            }
        } catch (e: Exception) {
            log.e(TAG, "checkRequirements failed: ${e.message}")
            false
        }
    }

    override fun getVersion(): PluginDeviceVersion? {
        val info = appState.state.value.deviceInfo ?: return null

        // hardVersion is a String in DeviceInfo; non-numeric values map to 0
        val hv = info.hardVersion?.trim()?.toIntOrNull() ?: 0

        return PluginDeviceVersion(
            hardVer = hv,
            bootGeneration = info.bootGenSo ?: 0,
            hardGeneration = info.hardGenSo ?: 0,
            firmwareVersion = info.softVersion ?: "",
        )
    }
}
