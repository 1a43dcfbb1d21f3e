/*
 * Publishes whether an allowed USB device is connected, as a StateFlow. startMonitoring registers
 * the receiver for attach and detach broadcasts, then scans the devices already connected using
 * the same DeviceFilterRepository the receiver was given. Later broadcasts overwrite that result
 * through the receiver callback. stopMonitoring unregisters the receiver, and the state keeps its
 * last value afterwards.
 */
package com.velmevo.configurator.data.repositoryImpl.receivers

import android.content.Context
import android.content.IntentFilter
import android.hardware.usb.UsbManager
import com.velmevo.configurator.data.localRepository.DeviceFilterRepository
import com.velmevo.configurator.data.receivers.UsbReceiver
import com.velmevo.configurator.domain.models.UsbState
import com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UsbMonitorRepositoryImpl(
    private val context: Context,
    private val deviceFilter: DeviceFilterRepository
) : UsbMonitorRepository {

    /**
     * Stays Detached until the initial scan in startMonitoring runs, so a device already plugged
     * in is not reported before that call.
     */
    private val _usbState = MutableStateFlow<UsbState>(UsbState.Detached)
    override val usbState: StateFlow<UsbState> = _usbState.asStateFlow()

    /**
     * The callback maps the receiver's boolean to Attached or Detached, replacing any Error state.
     */
    private val usbReceiver = UsbReceiver(deviceFilter) { isAttached ->
        _usbState.value = if (isAttached) UsbState.Attached else UsbState.Detached
    }

    /**
     * Запускает мониторинг состояния USB-подключений.
     *
     * - Регистрирует [usbReceiver], который отслеживает события:
     *   - [UsbManager.ACTION_USB_DEVICE_ATTACHED]
     *   - [UsbManager.ACTION_USB_DEVICE_DETACHED]
     *
     * - Выполняет стартовую проверку наличия уже подключённых устройств
     *   и обновляет [usbState] в соответствии с результатом.
     *
     * ### Исключения:
     * Любое исключение оборачивается в [UsbState.Error].
     */
    override fun startMonitoring() {
        try {
            val filter = IntentFilter().apply {
                addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED)
                addAction(UsbManager.ACTION_USB_DEVICE_DETACHED)
            }
            // The receiver is registered before the scan, so events arriving during the scan are
            // still caught; if one lands first, the scan result below overwrites it.
            context.registerReceiver(usbReceiver, filter)

            val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
            // Attached if at least one connected device passes the filter; an empty device list
            // gives Detached.
            val hasAllowedDevice = usbManager.deviceList.values.any { device ->
                deviceFilter.isDeviceAllowed(device)
            }

            _usbState.value = if (hasAllowedDevice) UsbState.Attached else UsbState.Detached
        } catch (e: Exception) {
            // If registration succeeded and a later step threw, the receiver stays registered and
            // its next broadcast replaces this Error.
            _usbState.value = UsbState.Error(e)
        }
    }

    /**
     * Останавливает мониторинг состояния USB-подключений.
     *
     * - Снимает регистрацию [usbReceiver].
     *
     * ### Исключения:
     * Игнорируются (например, если приёмник не был зарегистрирован).
     */
    override fun stopMonitoring() {
        try {
            // Android throws IllegalArgumentException when the receiver was never registered, for
            // example stop without start; that exception is swallowed here.
            context.unregisterReceiver(usbReceiver)
        } catch (_: Exception) {}
    }
}
