/*
 * Turns Bluetooth adapter state broadcasts into a true or false callback.
 */
package com.velmevo.configurator.data.receivers

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Сообщает о включении и выключении Bluetooth-адаптера ([BluetoothAdapter.ACTION_STATE_CHANGED]).
 * Промежуточные состояния (TURNING_ON / TURNING_OFF) не передаются.
 */
class BluetoothStateReceiver(
    private val onStateChanged: (isOn: Boolean) -> Unit
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, so being registered with wider filters does nothing.
        if (intent.action != BluetoothAdapter.ACTION_STATE_CHANGED) return
        // A missing extra falls back to ERROR, which matches neither branch, so nothing is
        // reported.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_ON -> onStateChanged(true)
            BluetoothAdapter.STATE_OFF -> onStateChanged(false)
        }
    }
}
