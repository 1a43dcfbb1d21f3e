package com.velmevo.configurator.data.repositoryImpl.receivers

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.IntentFilter
import com.velmevo.configurator.data.receivers.BluetoothStateReceiver
import com.velmevo.configurator.domain.models.BluetoothState
import com.velmevo.configurator.domain.repository.receivers.BluetoothMonitorRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class BluetoothMonitorImpl(
    private val context: Context
) : BluetoothMonitorRepository {

    /**
     * Observers see Disabled until startMonitoring runs, even if the adapter is already on.
     */
    private val _bluetoothState = MutableStateFlow<BluetoothState>(BluetoothState.Disabled)
    override val bluetoothState: StateFlow<BluetoothState> = _bluetoothState.asStateFlow()

    private val bluetoothReceiver = BluetoothStateReceiver { isOn ->
        _bluetoothState.value = if (isOn) BluetoothState.Enabled else BluetoothState.Disabled
    }

    /**
     * Запускает мониторинг состояния Bluetooth.
     *
     * - Регистрирует [BluetoothStateReceiver] для отслеживания изменений состояния адаптера.
     * - Выполняет начальную проверку текущего состояния адаптера и обновляет [bluetoothState].
     *
     * ### Исключения:
     * Любое исключение перехватывается и публикуется как [BluetoothState.Error].
     */
    override fun startMonitoring() {
        try {
            val bluetoothFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
            // The receiver is registered before the initial read so no change in between is lost.
            // The snapshot below can still overwrite an update the receiver has just published.
            context.registerReceiver(bluetoothReceiver, bluetoothFilter)

            // A missing BluetoothManager or adapter counts as Disabled, not as Error.
            val initialEnabled = context.getSystemService(BluetoothManager::class.java)
                ?.adapter?.isEnabled == true

            _bluetoothState.value = if (initialEnabled) BluetoothState.Enabled else BluetoothState.Disabled
        } catch (e: Exception) {
            // If registration succeeded before the failure, the receiver stays registered and a
            // later broadcast can replace Error.
            _bluetoothState.value = BluetoothState.Error(e)
        }
    }

    /**
     * Прекращает мониторинг состояния Bluetooth.
     *
     * - Снимает регистрацию [BluetoothStateReceiver].
     *
     * ### Исключения:
     * Все ошибки игнорируются (например, если приёмник не был зарегистрирован).
     */
    override fun stopMonitoring() {
        try {
            // The last published state stays as it is; stopping does not reset it to Disabled.
            context.unregisterReceiver(bluetoothReceiver)
        } catch (_: Exception) {}
    }
}
