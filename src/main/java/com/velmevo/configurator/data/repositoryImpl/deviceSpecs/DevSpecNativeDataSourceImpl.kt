/*
 * Wraps a native DeviceSpec behind a Long handle. createDeviceSpec closes any previous spec,
 * builds a legacy or regular one from DevSpecParams and returns its native handle. Every query
 * passes the handle through requireSpec, which throws if no spec exists or the handle is not the
 * current one, so a handle from an earlier create stops working once a new one is made. destroy
 * closes the spec only for the matching handle. checkRequirements evaluates space-separated
 * alternatives of '+'-joined traits.
 */
package com.velmevo.configurator.data.repositoryImpl.deviceSpecs

import android.util.Log
import com.velmevo.configurator.domain.models.DevSpecParams
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository
import com.velmevo.devspec.DeviceSpec
import javax.inject.Inject

/**
 * Хранит единственный текущий DeviceSpec; каждый вызов проверяет, что дескриптор совпадает с ним.
 */
class DevSpecNativeDataSourceImpl @Inject constructor() : DevSpecNativeDataSourceRepository {

    /**
     * Owned by this class: it is closed when replaced in createDeviceSpec and in destroy, and null
     * means queries will throw.
     */
    private var currentSpec: DeviceSpec? = null

    override fun createDeviceSpec(params: DevSpecParams): Long {
        Log.d(TAG, "createDeviceSpec called with params=$params")
        // Closing before replacing releases the old native object; its handle then fails
        // requireSpec.
        currentSpec?.close() // уничтожаем предыдущий, если был
        // The legacy path uses hardVersion and internalName, the regular path uses hardGen,
        // mainVersion and the shield fields; bootGen and mainSpec go to both.
        currentSpec = if (params.legacy) {
            DeviceSpec.createLegacy(
                bootGen = params.bootGen,
                hardVer = params.hardVersion,
                mainSpec = params.mainSpec,
                internalName = params.internalName
            )
        } else {
            DeviceSpec.create(
                bootGen = params.bootGen,
                hardGen = params.hardGen,
                mainVer = params.mainVersion,
                mainSpec = params.mainSpec,
                shieldVer = params.shieldVersion,
                shieldSpec = params.shieldSpec
            )
        }
        // Callers pass this value back, and each later call compares it with currentSpec's
        // nativeHandle.
        val handle = currentSpec!!.nativeHandle
        // toULong prints the handle as unsigned hex, so -1 shows as FFFFFFFFFFFFFFFF instead of
        // with a minus sign.
        Log.d(TAG, "DeviceSpec created, nativeHandle=0x${handle.toULong().toString(16).uppercase()}")
        return handle
    }

    override fun checkTrait(handle: Long, trait: String): Boolean {
        Log.d(
            TAG,
            "checkTrait called for handle=0x${handle.toULong().toString(16)}, trait=$trait"
        )
        // Throws before checkTrait if the handle is stale, so no query ever reaches a closed spec
        // through this class.
        val spec = requireSpec(handle)
        val result = spec.checkTrait(trait)
        Log.d(TAG, "checkTrait result=$result for trait=$trait")
        return result
    }

    override fun getTraitsList(handle: Long): Array<String> {
        Log.d(
            TAG,
            "getTraitsList called for handle=0x${handle.toULong().toString(16)}"
        )
        val spec = requireSpec(handle)
        val traits = spec.traits
        Log.d(TAG, "getTraitsList result=${traits.joinToString(",")}")
        return traits
    }

    override fun isValid(handle: Long): Boolean {
        Log.d(
            TAG,
            "isValid called for handle=0x${handle.toULong().toString(16)}"
        )
        val spec = requireSpec(handle)
        val result = spec.isValid
        Log.d(TAG, "isValid result=$result")
        return result
    }

    override fun toString(handle: Long): String {
        Log.d(
            TAG,
            "toString called for handle=0x${handle.toULong().toString(16)}"
        )
        val spec = requireSpec(handle)
        val result = spec.toString()
        Log.d(TAG, "toString result=$result")
        return result
    }

    override fun getMainVersion(handle: Long): String {
        Log.d(
            TAG,
            "getMainVersion called for handle=0x${handle.toULong().toString(16)}"
        )
        val spec = requireSpec(handle)
        val result = spec.mainVersion
        Log.d(TAG, "getMainVersion result=$result")
        return result
    }

    override fun getShieldVersion(handle: Long): String {
        Log.d(
            TAG,
            "getShieldVersion called for handle=0x${handle.toULong().toString(16)}"
        )
        val spec = requireSpec(handle)
        val result = spec.shieldVersion
        Log.d(TAG, "getShieldVersion result=$result")
        return result
    }

    override fun destroy(handle: Long) {
        Log.d(
            TAG,
            "destroy called for handle=0x${handle.toULong().toString(16)}"
        )
        // A stale or unknown handle is not an error here: it is only logged as a warning and the
        // current spec stays open.
        if (currentSpec != null && currentSpec!!.nativeHandle == handle) {
            currentSpec?.close()
            currentSpec = null
            Log.d(
                TAG,
                "DeviceSpec destroyed successfully for handle=0x${
                    handle.toULong().toString(16)
                }"
            )
        } else {
            Log.w(
                TAG,
                "destroy: invalid or already destroyed handle=0x${
                    handle.toULong().toString(16)
                }"
            )
        }
    }

    override fun checkRequirements(handle: Long, requirements: String): Boolean {
        // Каждая группа, отделённая пробелами, — это traits через '+'.
        // Удовлетворяет, если ХОТЯ БЫ ОДНА группа проходит целиком,
        // т.е. для всех traits в группе (token не начинается с '!') == hasTrait(trait).
        val spec = requireSpec(handle)
        val trimmed = requirements.trim()
        // A blank string counts as satisfied without looking at traits, but requireSpec above has
        // already thrown for a bad handle.
        if (trimmed.isEmpty()) return true
        // Example: "a+!b c" passes if the spec has a and lacks b, or has c; groups are tried left
        // to right and the first passing group returns true.
        for (group in trimmed.split(Regex("\\s+")).filter { it.isNotEmpty() }) {
            val allOk = group.split('+').all { token ->
                val negated = token.startsWith('!')
                val trait = if (negated) token.substring(1).trim() else token.trim()
                // Comparing with negated flips the test, so for "!b" a missing trait b makes the
                // token pass.
                spec.checkTrait(trait) != negated
            }
            if (allOk) return true
        }
        // Reached only when every group has at least one failing token.
        return false
    }

    /**
     * IllegalStateException means nothing was created or it was destroyed;
     * IllegalArgumentException means the handle belongs to an older or unknown spec.
     */
    private fun requireSpec(handle: Long): DeviceSpec {
        val spec = currentSpec
        if (spec == null) {
            Log.e(
                TAG,
                "requireSpec: DeviceSpec not initialized for handle=0x${
                    handle.toULong().toString(16)
                }"
            )
            throw IllegalStateException("DeviceSpec not initialized")
        }

        if (spec.nativeHandle != handle) {
            Log.e(
                TAG,
                "requireSpec: Invalid handle 0x${
                    handle.toULong().toString(16)
                }, current=0x${spec.nativeHandle.toULong().toString(16)}"
            )
            throw IllegalArgumentException("Invalid DeviceSpec handle")
        }
        return spec
    }

    companion object {
        private const val TAG = "DevSpecNativeDS"
    }
}
