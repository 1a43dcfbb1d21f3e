/*
 * Runs the connection screen. It turns user requests, and calls from the USB monitor, into a
 * connect-and-initialise run, copies connection and USB state into flows the UI can observe, and
 * handles the device password. Each run stops background reconnection, records the channel's
 * password key and runs the use case. When that use case needs a password it calls providePin,
 * which either returns the stored password or opens the dialog and waits until onPinEntered or
 * onPinCanceled completes the shared deferred. After the run, rememberPassword uses the outcome to
 * save, forget or keep the password; on success the last device is stored and a navigation event
 * is emitted.
 */
package com.velmevo.configurator.vms

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.model.device.BleConnectionException
import com.velmevo.configurator.domain.model.device.LastDevice
import com.velmevo.configurator.domain.model.device.LocalUsbDevice
import com.velmevo.configurator.domain.model.device.PasswordMemory
import com.velmevo.configurator.domain.model.device.devicePasswordKey
import com.velmevo.configurator.domain.model.device.lastDeviceOf
import com.velmevo.configurator.domain.model.device.planPasswordMemory
import com.velmevo.configurator.domain.model.shell.DeviceStatus
import com.velmevo.configurator.domain.model.shell.DeviceStatusPhase
import com.velmevo.configurator.domain.model.shell.NotificationKind
import com.velmevo.configurator.domain.model.shell.NotificationSeverity
import com.velmevo.configurator.domain.model.shell.connectNotificationKey
import com.velmevo.configurator.domain.models.AppState
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.UsbState
import com.velmevo.configurator.domain.port.device.UsbDevices
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.DevicePasswordStorage
import com.velmevo.configurator.domain.repository.LastDeviceStorage
import com.velmevo.configurator.domain.usecase.connection.ConnectAndInitDeviceUseCase
import com.velmevo.configurator.domain.usecase.connection.DisconnectDeviceUseCase
import com.velmevo.configurator.domain.usecase.connection.ObserveConnectionUseCase
import com.velmevo.configurator.domain.usecase.connection.ReconnectAfterLinkLoss
import com.velmevo.configurator.domain.usecase.receivers.StartUsbMonitorUseCase
import com.velmevo.configurator.domain.usecase.receivers.StopUsbMonitorUseCase
import com.velmevo.configurator.domain.usecase.shell.ObserveDeviceStatus
import com.velmevo.configurator.ui.UiMessages
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.stateIn

/**
 * ViewModel экрана подключения: USB-монитор, подключение BLE/USB, наблюдение за состоянием,
 * запрос/хранение пароля устройства.
 */
class ConnectionViewModel @Inject constructor(
    private val startUsbMonitorUseCase: StartUsbMonitorUseCase,
    private val stopUsbMonitorUseCase: StopUsbMonitorUseCase,
    private val disconnectDeviceUseCase: DisconnectDeviceUseCase,
    private val observeConnectionUseCase: ObserveConnectionUseCase,
    private val connectAndInitDevice: ConnectAndInitDeviceUseCase,
    private val appStateRepository: AppStateRepository,
    private val notifications: NotificationSender,
    private val messages: UiMessages,
    private val lastDeviceStorage: LastDeviceStorage,
    private val devicePasswords: DevicePasswordStorage,
    private val reconnect: ReconnectAfterLinkLoss,
    observeDeviceStatus: ObserveDeviceStatus,
    observeUsbDevices: UsbDevices,
) : ViewModel() {

    /** Подключённые USB-устройства. */
    val usbDevices: StateFlow<List<LocalUsbDevice>> = observeUsbDevices.observe()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Состояние устройства. */
    val deviceStatus: StateFlow<DeviceStatus> = observeDeviceStatus()
        .stateIn(viewModelScope, SharingStarted.Eagerly, DeviceStatus(DeviceStatusPhase.NONE, null, null, null))

    /**
     * Both USB flows start as Detached; this one is written only through updatePreviousUsbState,
     * and nothing in this class reads it.
     */
    private val _previousUsbState = MutableStateFlow<UsbState>(UsbState.Detached)
    val previousUsbState: StateFlow<UsbState> = _previousUsbState

    /**
     * Written only by the USB monitor collected in observeUsb.
     */
    private val _usbState = MutableStateFlow<UsbState>(UsbState.Detached)
    val usbState: StateFlow<UsbState> = _usbState

    /**
     * With no replay or buffer, an event emitted while nothing collects is dropped, and emit
     * suspends until every active collector has received it.
     */
    private val _navigationEvent = MutableSharedFlow<Unit>()
    val navigationEvent: SharedFlow<Unit> = _navigationEvent.asSharedFlow()

    /** Последнее успешно подключённое устройство. */
    val lastDevice: StateFlow<LastDevice?> = lastDeviceStorage.get()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), null)

    // Ожидание пароля, введённого пользователем в диалоге.
    private var pinDeferred: CompletableDeferred<String?>? = null
    /**
     * True while the password dialog should show; providePin sets it, and it is cleared on entry,
     * on cancel and after every connect run.
     */
    private val _showPinDialog = MutableStateFlow(false)
    val showPinDialog: StateFlow<Boolean> = _showPinDialog

    // Ключ текущей попытки подключения и пароль под неё; что с паролем делать,
    // решается после завершения подключения.
    private var passwordKey: String? = null
    /**
     * The password handed to the current run, whether stored or typed; it is null until providePin
     * supplies one, and null again after rememberPassword.
     */
    private var usedPassword: String? = null
    /**
     * True when providePin's latest answer came from storage; planPasswordMemory takes this into
     * account.
     */
    private var usedSavedPassword: Boolean = false

    /**
     * Exposed straight from the repository; this class writes to it only through the repository's
     * update calls.
     */
    val state: StateFlow<AppState> = appStateRepository.state

    /**
     * Both collectors start at construction and run until viewModelScope is cancelled.
     */
    init {
        observeConnection()
        observeUsb()
    }

    /**
     * Следим за слоем соединения. На отключение сбрасываем данные прежнего устройства —
     * иначе они остаются на экране.
     */
    private fun observeConnection() {
        viewModelScope.launch {
            // The stale data is cleared before the new state is written, so by the time
            // DISCONNECTED reaches the repository the old device data is already null.
            observeConnectionUseCase().collect { connectionState ->
                if (connectionState == ConnectionState.DISCONNECTED) {
                    // Сессия закрыта — сведения об устройстве, имя и конфигурация
                    // больше не действительны.
                    appStateRepository.updateDeviceInfo(null)
                    appStateRepository.updateUnitName(null)
                    appStateRepository.updateFilteredConfig(null)
                }
                appStateRepository.updateConnectionState(connectionState)
                Log.i("ConnectionViewModel", "Connection state: $connectionState")
            }
        }
    }

    private fun observeUsb() {
        viewModelScope.launch {
            // When the monitor invokes this callback, it starts a full USB connect run, which can
            // open the password dialog.
            startUsbMonitorUseCase { connect(ConnectionRequest.Usb) }
                .collect { _usbState.value = it }
        }
    }

    /**
     * Nothing else in this class changes or reads the previous state.
     */
    fun updatePreviousUsbState(state: UsbState) {
        _previousUsbState.value = state
    }

    /**
     * Each call launches its own coroutine and returns at once; results arrive only through
     * notifications, last-device storage and navigationEvent.
     */
    fun connect(request: ConnectionRequest) {
        viewModelScope.launch {
            // Пользователь взял подключение в свои руки — фоновое авто-переподключение
            // не должно вмешиваться параллельно.
            reconnect.stop()
            // Пароль привязываем к каналу связи — у USB и Bluetooth свои пароли.
            passwordKey = devicePasswordKey(request)
            // Reset before the run so that rememberPassword sees only a password supplied during
            // this attempt.
            usedPassword = null
            usedSavedPassword = false
            // The connection type is recorded before the attempt, so it stays set even if the
            // attempt fails.
            appStateRepository.updateConnectionType(request.type)
            // Подключение и инициализация устройства; пароль запрашивается через providePin.
            val result = connectAndInitDevice(request, ::providePin)
            // Диалог пароля закрываем при любом исходе, иначе он останется на экране.
            _showPinDialog.value = false
            // Runs on both success and failure; with no password key it does nothing.
            rememberPassword(connected = result.isSuccess)
            // The notification is keyed by connection type, and explain turns a BLE failure into a
            // message built from its GATT status.
            result.exceptionOrNull()?.let { e ->
                notifications.notify(
                    NotificationKind.CONNECT_FAILED,
                    NotificationSeverity.ERROR,
                    explain(e),
                    connectNotificationKey(request.type),
                )
            }
            // The last device is stored before navigation is emitted, so the next screen can
            // already read it.
            if (result.isSuccess) {
                // «Последнее устройство» запоминаем только после успешного подключения.
                lastDeviceOf(request)?.let { lastDeviceStorage.remember(it) }
                // May suspend here until every active collector has taken the event.
                _navigationEvent.emit(Unit)
            }
            // При неудаче не идём дальше — пользователь остаётся и повторяет
            // попытку; уведомление выше содержит причину.
        }
    }

    /** Понятное пользователю объяснение причины отказа (шаблоны — [UiMessages]). */
    private fun explain(error: Throwable): String = when (error) {
        is BleConnectionException -> messages.bleFailure(error.gattStatus)
        else -> error.message.orEmpty()
    }

    fun disconnect() {
        viewModelScope.launch {
            // Сначала останавливаем авто-переподключение, затем разрываем соединение.
            reconnect.stop()
            // Runs only after reconnect.stop has returned.
            disconnectDeviceUseCase()
            Log.i("ConnectionViewModel", "🔌 Device disconnected")
        }
    }

    /**
     * Сохраняем или забываем пароль под ключ канала связи по итогу подключения
     * (решение принимает [planPasswordMemory]).
     */
    private suspend fun rememberPassword(connected: Boolean) {
        // Without a key from connect, there is nothing to save the password under.
        val key = passwordKey ?: return
        // On Save, the password used in this attempt is stored, or nothing if none was supplied;
        // Forget removes this channel's stored password; Keep leaves storage unchanged.
        when (planPasswordMemory(key, connected, usedSavedPassword)) {
            PasswordMemory.Save -> usedPassword?.let { devicePasswords.save(key, it) }
            PasswordMemory.Forget -> devicePasswords.forget(key)
            PasswordMemory.Keep -> Unit
        }
        // Only the password is cleared here; passwordKey and usedSavedPassword stay until the next
        // connect resets them.
        usedPassword = null
    }

    /**
     * Колбэк запроса пароля: пробует сохранённый пароль канала, иначе показывает
     * диалог ввода. `null` = отмена.
     */
    private suspend fun providePin(): String? {
        // The key comes from connect; with no key, storage is not checked and the dialog is shown.
        val key = passwordKey
        val saved = key?.let { devicePasswords.get(it) }
        // A stored password is returned at once, without showing the dialog.
        if (saved != null) {
            usedSavedPassword = true
            usedPassword = saved
            return saved
        }
        usedSavedPassword = false
        // A fresh deferred is created for each request and replaces any earlier one.
        pinDeferred = CompletableDeferred()
        _showPinDialog.value = true
        // Suspends until onPinEntered or onPinCanceled completes the deferred; on cancel the
        // result is null and usedPassword is left unchanged.
        return pinDeferred?.await()?.also { usedPassword = it }
    }

    fun onPinEntered(pin: String) {
        // Resumes the waiting providePin with the typed password; if no request is pending, this
        // only hides the dialog.
        pinDeferred?.complete(pin)
        pinDeferred = null
        _showPinDialog.value = false
    }

    fun onPinCanceled() {
        // Completing with null is how a cancel reaches the connect use case.
        pinDeferred?.complete(null)
        pinDeferred = null
        _showPinDialog.value = false
    }

    override fun onCleared() {
        super.onCleared()
        // The USB monitor is stopped explicitly; the collectors end with viewModelScope.
        stopUsbMonitorUseCase()
    }
}
