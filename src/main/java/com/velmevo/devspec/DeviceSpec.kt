/*
 * Wraps a native device-spec object held as a JNI handle, exposing trait checks, validity and
 * version strings; every accessor except nativeHandle first checks that the wrapper is not closed.
 * Instances come only from the two factory methods, which pass BigInteger specs to native code as
 * longs and reject a zero handle. Close frees the handle through a Cleaner action registered at
 * construction on API 33 and later, or through nativeDestroy directly on older releases. Finalize
 * calls close as a fallback, and the closed flag makes any later close call do nothing.
 */
package com.velmevo.devspec

import android.os.Build
import java.io.Closeable
import java.lang.ref.Cleaner
import java.math.BigInteger

class DeviceSpec private constructor(private val handle: Long) : Closeable {

    val nativeHandle: Long get() = handle

    @Volatile private var closed = false
    @Suppress("NewApi")
    private val cleanable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Below API 33 the cleaner is null, so nothing is registered and close must destroy the
        // handle itself.
        cleaner?.register(this, NativeCleanup(handle))
    } else null

    fun checkTrait(trait: String): Boolean {
        check(!closed) { "DeviceSpec already closed" }
        return nativeCheckTrait(handle, trait)
    }

    val traits: Array<String>
        get() {
            check(!closed)
            return nativeGetTraitsList(handle)
        }

    val isValid: Boolean
        get() {
            check(!closed)
            return nativeIsValid(handle)
        }

    val mainVersion: String
        get() {
            check(!closed)
            return nativeGetMainVersion(handle)
        }

    val shieldVersion: String
        get() {
            check(!closed)
            return nativeGetShieldVersion(handle)
        }

    override fun toString(): String {
        check(!closed)
        return nativeToString(handle)
    }

    override fun close() {
        if (!closed) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The registered cleanup action frees the native handle.
                cleanable?.clean()
            } else {
                nativeDestroy(handle)
            }
            // Set only after the release returns, so a release that throws leaves the object open.
            closed = true
        }
    }

    protected fun finalize() {
        // Exceptions are dropped so a failed release cannot escape from the finalizer.
        try { close() } catch (_: Throwable) {}
    }

    /**
     * Holds only the handle and not the DeviceSpec, because a Cleaner action that references its
     * object keeps that object reachable and never runs.
     */
    private class NativeCleanup(private val handle: Long) : Runnable {
        override fun run() {
            if (handle != 0L) nativeDestroy(handle)
        }
    }

    companion object {
        /**
         * Runs when the companion is first initialized, before any native method here can be
         * called.
         */
        init { System.loadLibrary("devspec") }

        private val cleaner: Cleaner? by lazy {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Cleaner.create() else null
        }

        fun create(
            bootGen: Int, hardGen: Int,
            mainVer: Int, mainSpec: BigInteger,
            shieldVer: Int, shieldSpec: BigInteger
        ): DeviceSpec {
            // BigInteger.toLong keeps only the low 64 bits, so for example 2^64 reaches native
            // code as 0.
            val h = nativeCreate(
                bootGen, hardGen,
                mainVer, mainSpec.toLong(),
                shieldVer, shieldSpec.toLong()
            )
            // A zero handle throws IllegalArgumentException, so no DeviceSpec ever wraps handle 0.
            require(h != 0L) { "Native create returned invalid handle" }
            return DeviceSpec(h)
        }

        fun createLegacy(
            bootGen: Int, hardVer: Int,
            mainSpec: BigInteger, internalName: String
        ): DeviceSpec {
            val h = nativeCreateLegacy(bootGen, hardVer, mainSpec.toLong(), internalName)
            require(h != 0L) { "Native create returned invalid handle" }
            return DeviceSpec(h)
        }

        @JvmStatic private external fun nativeCreate(
            bootGen: Int, hardGen: Int,
            mainVer: Int, mainSpec: Long,
            shieldVer: Int, shieldSpec: Long
        ): Long

        @JvmStatic private external fun nativeCreateLegacy(
            bootGen: Int, hardVer: Int,
            mainSpec: Long, internalName: String
        ): Long

        @JvmStatic private external fun nativeDestroy(handle: Long)
        @JvmStatic private external fun nativeCheckTrait(handle: Long, trait: String): Boolean
        @JvmStatic private external fun nativeGetTraitsList(handle: Long): Array<String>
        @JvmStatic private external fun nativeIsValid(handle: Long): Boolean
        @JvmStatic private external fun nativeGetMainVersion(handle: Long): String
        @JvmStatic private external fun nativeGetShieldVersion(handle: Long): String
        @JvmStatic private external fun nativeToString(handle: Long): String
    }
}
