/*
 * Connects to the device described by a ConnectionRequest, prepares it for use and publishes the
 * result to the app state. invoke reuses or replaces the live connection through the connection
 * manager. For non-remote links it then enters command regime and authenticates. It reads the
 * device passport, loads the filtered XML config and confirms the link is still CONNECTED. Only
 * after every step succeeds are the type, state, unit name, passport and config written to
 * AppStateRepository; any other failure that is not a cancellation clears that repository instead.
 */
package com.velmevo.configurator.domain.usecase.connection

import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.models.ConnectionState
import com.velmevo.configurator.domain.models.ConnectionType
import com.velmevo.configurator.domain.models.DeviceInfo
import com.velmevo.configurator.domain.models.FilteredXmlConfig
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.ble.BleScanRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.usecase.remote.ReadRemoteDeviceInfo
import com.velmevo.configurator.domain.usecase.xml.LoadAndFilterXmlConfigUseCase
import javax.inject.Inject
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first

class ConnectAndInitDeviceUseCase @Inject constructor(
    private val connectionManager: ConnectionManagerRepository,
    private val disconnectDeviceUseCase: DisconnectDeviceUseCase,
    private val enterRegime: EnterCommandRegimeUseCase,
    private val auth: AuthenticateDeviceUseCase,
    private val readInfo: ReadDeviceInfoUseCase,
    private val loadAndFilterXmlConfigUseCase: LoadAndFilterXmlConfigUseCase,
    private val appStateRepository: AppStateRepository,
    private val bleScan: BleScanRepository,
    private val readRemoteInfo: ReadRemoteDeviceInfo,
    private val log: LoggerRepository
) {

    private companion object {
        const val LOG_TAG = "ConnectAndInitDeviceUseCase"
    }

    /**
     * runCatching also catches CancellationException. The first onFailure rethrows it through
     * ensureActive when the coroutine is cancelled, so the error log and clearAll are skipped on
     * cancellation.
     */
    suspend operator fun invoke(
        request: ConnectionRequest,
        pinProvider: suspend () -> String?
    ): Result<DeviceInfo> = runCatching {
        // Проверяем текущее состояние подключения
        val currentState = connectionManager.observeConnectionState().value
        
        // Проверка: уже подключены к этому же устройству?
        val currentType = connectionManager.connectionType
        val currentDeviceId = connectionManager.currentDeviceId
        val targetDeviceId = request.deviceId
        
        // A connection is reused only when type and device id both match and the state is neither
        // DISCONNECTED nor ERROR. USB is never reused, so a USB request always disconnects and
        // switches again, even to the same device.
        val isAlreadyConnected = currentType != ConnectionType.USB &&
                currentType == request.type && 
                currentDeviceId == targetDeviceId &&
                currentState != ConnectionState.DISCONNECTED && 
                currentState != ConnectionState.ERROR
        
        if (isAlreadyConnected) {
            // Уже подключены к этому же устройству, пропускаем переподключение
            log.d(LOG_TAG, "ℹ️ Already connected to same device: $targetDeviceId")
        } else {
            // Если есть активное подключение (другое устройство или другой тип)
            if (currentType != null) {
                log.d(LOG_TAG, "🔌 Disconnecting current connection")
                disconnectDeviceUseCase()
                
                // Ждём полного отключения
                withTimeoutOrNull(5000) {
                    // Waits at most 5000 ms. On timeout withTimeoutOrNull returns null and
                    // connecting proceeds anyway, with no error.
                    connectionManager.observeConnectionState()
                        .first { it == ConnectionState.DISCONNECTED }
                }
            }
            
            // Останавливаем сканирование перед подключением (если используем BLE)
            if (request is ConnectionRequest.Ble) {
                bleScan.stopScan()
            }
            
            // Подключаемся к новому устройству
            log.d(LOG_TAG, "🔄 Connecting to new device: $targetDeviceId")
            // A failed switch becomes an exception caught by runCatching, so the handshake and
            // reads below never run.
            connectionManager.switchConnection(request).getOrThrow()
            log.d(LOG_TAG, "✅ Connected via ${request.type}")
        }

        // Для удалённого подключения пропускаем enterRegime и auth
        if (request is ConnectionRequest.Remote) {
             log.d(LOG_TAG, "🌐 Удалённое подключение: рукопожатие не требуется")
        } else {
             log.d(LOG_TAG, "⚡ Entering command regime...")
             // Command regime is entered before authentication; a failure in either step aborts
             // the whole call.
             enterRegime().getOrThrow()
             log.d(LOG_TAG, "✅ Command regime entered")

             log.d(LOG_TAG, "🔑 Authenticating device...")
             auth(pinProvider).getOrThrow()
             log.d(LOG_TAG, "✅ Authentication successful")
        }

        // Читаем данные устройства
        val remoteInfo = (request as? ConnectionRequest.Remote)?.let { remote ->
            readRemoteInfo(remote.imei, ::readFromDevice)
        }

        // For a remote request the passport comes from readRemoteInfo, which is given
        // readFromDevice as a fallback. If that returns null or has no passport, the device is
        // read directly.
        val deviceInfo = remoteInfo?.passport ?: readFromDevice()

        log.d(LOG_TAG, "✅ Device info: $deviceInfo")

        // Загружаем и фильтруем конфиг
        val config = loadAndFilterXmlConfigUseCase(deviceInfo)

        // Проверяем, что связь не потеряна за время инициализации
        val stateAfterInit = connectionManager.observeConnectionState().value
        // If the link dropped during the steps above, check throws IllegalStateException, which
        // turns the result into a failure and clears app state.
        check(stateAfterInit == ConnectionState.CONNECTED) {
            "связь с прибором потеряна во время подключения ($stateAfterInit)"
        }

        return@runCatching Initialized(
            passport = deviceInfo,
            unitName = remoteInfo?.unitName,
            config = config
        )
    }.onFailure {
        // Отмену корутины не превращаем в ошибку
        coroutineContext.ensureActive()
    }.onSuccess { initialized ->
        // Сохраняем состояние
        appStateRepository.updateConnectionType(request.type)
        log.d(LOG_TAG, "🔗 Connection state: ${ConnectionState.CONNECTED}")
        // The state is set to CONNECTED after the connection type and before the unit name,
        // passport and config.
        appStateRepository.updateConnectionState(ConnectionState.CONNECTED)
        appStateRepository.updateUnitName(initialized.unitName)
        appStateRepository.updateDeviceInfo(initialized.passport)
        appStateRepository.updateFilteredConfig(initialized.config)
    }.onFailure { error ->
        log.e(LOG_TAG, "❌ Connect and init failed: ${error.message}", error)
        // При ошибке очищаем состояние (через единый метод clearAll)
        appStateRepository.clearAll()
    }.map { it.passport }

    /**
     * Used both directly and as a function reference passed to readRemoteInfo. A failed read
     * throws.
     */
    private suspend fun readFromDevice(): DeviceInfo {
        log.d(LOG_TAG, "📡 Reading device info...")
        return readInfo().getOrThrow()
    }

    /**
     * Carries the passport, the unit name (set only for remote requests) and the config from
     * runCatching to onSuccess; map then returns only the passport.
     */
    private data class Initialized(
        val passport: DeviceInfo,
        val unitName: String?,
        val config: FilteredXmlConfig
    )
}
