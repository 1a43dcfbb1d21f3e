/*
 * Builds a password key only for BLE requests and, after a connection attempt, picks Save, Forget
 * or Keep; a null key always means Keep.
 */
@file:JvmName("DevicePasswordKt")

package com.velmevo.configurator.domain.model.device

import com.velmevo.configurator.domain.model.connection.ConnectionRequest

/**
 * Ключ памяти пароля: для BLE — по адресу устройства, для остальных
 * подключений `null`.
 */
fun devicePasswordKey(request: ConnectionRequest): String? {
    if (request !is ConnectionRequest.Ble) {
        return null
    }
    return "ble:" + request.address
}

fun planPasswordMemory(key: String?, connected: Boolean, usedSaved: Boolean): PasswordMemory {
    if (key == null) {
        return PasswordMemory.Keep
    }
    if (connected) {
        return PasswordMemory.Save
    }
    // Not connected while using the saved password, so the saved one is forgotten.
    if (usedSaved) {
        return PasswordMemory.Forget
    }
    return PasswordMemory.Keep
}
