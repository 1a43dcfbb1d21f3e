package com.velmevo.configurator.permissions

import android.Manifest
import android.os.Build

object BluetoothPermissions {
    /**
     * Разрешения времени выполнения для поиска BLE-устройств: с Android 12 (S) — BLUETOOTH_SCAN и
     * BLUETOOTH_CONNECT, ниже — ACCESS_FINE_LOCATION, без которой сканер не отдаёт результаты.
     */
    val scanPermissions: Array<String>
        get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
}
