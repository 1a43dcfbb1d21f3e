/*
 * Hilt module for the application-wide component that wires each connection kind (USB, BLE,
 * remote, TCP) as a three-layer chain: a raw TransportRepository, a CommandTransportRepository on
 * top of it, and a CommandQueueRepository on top of that. Each layer is bound under its own
 * qualifier, and AndroidTransportFactory receives all twelve. One CoroutineScope is shared by the
 * TCP transport, the remote channel and the device-spec bridge. The remote chain is built around a
 * single RemoteCommandChannel. The plugin event bridges are collected into one multibound
 * Set<EventBridgeRepository>.
 */
package com.velmevo.configurator.di

import com.velmevo.configurator.data.adapter.transport.tcp.TcpTransportImpl
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.cfgdata.CfgDataProgressSink
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource
import com.velmevo.configurator.domain.port.remote.RemoteApi
import com.velmevo.configurator.domain.port.remote.RemoteCommandChannel
import com.velmevo.configurator.domain.port.remote.RemoteCommandStream
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.DevSpecPluginBridgeRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository
import com.velmevo.configurator.domain.repository.ble.PacketAssemblerRepository
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecParamsParserRepository
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository
import com.velmevo.configurator.domain.repository.parser.GalileoProtocolParserRepository
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository
import com.velmevo.configurator.domain.repository.transport.TransportFactory
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import com.velmevo.configurator.domain.repository.transport.protocol.FrameParserRepository
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.DevSpecPluginBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.AuthEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.CfgDataEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.CommandCatalogEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.DeviceEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.DiagnosticEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.FirmwareEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.ScriptEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.SettingsEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.auth.AuthSessionImpl
import com.velmevo.configurator.domain.repositoryImpl.transport.AndroidTransportFactory
import com.velmevo.configurator.domain.repositoryImpl.transport.CommandQueueImpl
import com.velmevo.configurator.domain.repositoryImpl.transport.ble.BleCommandTransportImpl
import com.velmevo.configurator.domain.repositoryImpl.transport.remote.RemoteCommandTransportImpl
import com.velmevo.configurator.domain.repositoryImpl.transport.remote.RemoteTransportImpl
import com.velmevo.configurator.domain.repositoryImpl.transport.usb.UsbCommandTransportImpl
import com.velmevo.configurator.domain.model.connection.ConnectionRequest
import com.velmevo.configurator.domain.usecase.auth.TimeSource
import com.velmevo.configurator.domain.usecase.connection.ConnectAndInitDeviceUseCase
import com.velmevo.configurator.domain.usecase.connection.ReconnectAttempt

import com.velmevo.configurator.di.qualifier.BleCommandQueue
import com.velmevo.configurator.di.qualifier.BleCommandTransport
import com.velmevo.configurator.di.qualifier.BleTransport
import com.velmevo.configurator.di.qualifier.RemoteCommandQueue
import com.velmevo.configurator.di.qualifier.RemoteCommandTransport
import com.velmevo.configurator.di.qualifier.RemoteTransport
import com.velmevo.configurator.di.qualifier.TcpCommandQueue
import com.velmevo.configurator.di.qualifier.TcpCommandTransport
import com.velmevo.configurator.di.qualifier.TcpTransport
import com.velmevo.configurator.di.qualifier.UsbCommandQueue
import com.velmevo.configurator.di.qualifier.UsbCommandTransport
import com.velmevo.configurator.di.qualifier.UsbTransport

import dagger.Lazy
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoSet

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

@Module
@InstallIn(SingletonComponent::class)
object DomainModuleProviders {

    /**
     * SupervisorJob keeps one failing child coroutine from cancelling its siblings or the scope
     * itself. Every consumer of this scope therefore shares one long-lived IO-dispatched parent.
     */
    @Provides
    @Singleton
    fun provideAppScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Unscoped, so each injection point gets a fresh adapter object with its own Lazy handle.
     */
    @Provides
    fun provideReconnectAttempt(
        connect: Lazy<ConnectAndInitDeviceUseCase>,
    ): ReconnectAttempt = object : ReconnectAttempt {
        override suspend fun invoke(
            request: ConnectionRequest,
            readBlock: suspend () -> String?,
        ): Result<Unit> {
            // The use case is not created until the first reconnect attempt. Later calls on the
            // same Lazy reuse that instance.
            val r = connect.get().invoke(request, readBlock)
            // The use case's success value is thrown away and reported as Unit. On failure, Result
            // guarantees a non-null exception, which is passed through unchanged.
            return if (r.isSuccess) Result.success(Unit) else Result.failure(r.exceptionOrNull()!!)
        }
    }

    /**
     * The arguments are passed by position and several share a type. Swapping, for example, two
     * CommandQueueRepository arguments would still compile but route commands to the wrong
     * connection.
     */
    @Provides
    @Singleton
    fun provideTransportFactory(
        @UsbTransport usbTransport: TransportRepository,
        @BleTransport bleTransport: TransportRepository,
        @UsbCommandTransport usbCommandTransport: CommandTransportRepository,
        @BleCommandTransport bleCommandTransport: CommandTransportRepository,
        @UsbCommandQueue usbCommandQueue: CommandQueueRepository,
        @BleCommandQueue bleCommandQueue: CommandQueueRepository,
        @RemoteTransport remoteTransport: TransportRepository,
        @RemoteCommandTransport remoteCommandTransport: CommandTransportRepository,
        @RemoteCommandQueue remoteCommandQueue: CommandQueueRepository,
        @TcpTransport tcpTransport: TransportRepository,
        @TcpCommandTransport tcpCommandTransport: CommandTransportRepository,
        @TcpCommandQueue tcpCommandQueue: CommandQueueRepository,
    ): TransportFactory = AndroidTransportFactory(
        usbTransport,
        bleTransport,
        usbCommandTransport,
        bleCommandTransport,
        usbCommandQueue,
        bleCommandQueue,
        remoteTransport,
        remoteCommandTransport,
        remoteCommandQueue,
        tcpTransport,
        tcpCommandTransport,
        tcpCommandQueue
    )

    /**
     * The bridge gets the shared application scope, so its background work runs on that scope
     * rather than on one it owns.
     */
    @Provides
    @Singleton
    fun provideDevSpecPluginBridge(
        devSpec: DevSpecNativeDataSourceRepository,
        paramsParser: DevSpecParamsParserRepository,
        appState: AppStateRepository,
        log: LoggerRepository,
        scope: CoroutineScope,
    ): DevSpecPluginBridgeRepository = DevSpecPluginBridgeImpl(
        devSpec,
        paramsParser,
        appState,
        log,
        scope,
    )

    /**
     * TCP is the only raw transport created in this module, and it runs its coroutines on the
     * shared application scope.
     */
    @Provides
    @Singleton
    @TcpTransport
    fun provideTcpTransport(
        log: LoggerRepository,
        scope: CoroutineScope,
    ): TransportRepository = TcpTransportImpl(
        log = log,
        scope = scope,
    )

    /**
     * TCP reuses the same command-transport class and FrameParserRepository as USB, wrapped around
     * the TCP transport. TCP commands are therefore framed and parsed exactly as USB ones.
     */
    @Provides
    @Singleton
    @TcpCommandTransport
    fun provideTcpCommandTransport(
        @TcpTransport transport: TransportRepository,
        frameParser: FrameParserRepository,
    ): CommandTransportRepository = UsbCommandTransportImpl(transport, frameParser)

    /**
     * Each connection kind gets its own CommandQueueImpl, so commands queued for TCP are ordered
     * independently of the other transports' queues.
     */
    @Provides
    @Singleton
    @TcpCommandQueue
    fun provideTcpCommandQueue(
        @TcpCommandTransport commandTransport: CommandTransportRepository,
        log: LoggerRepository,
    ): CommandQueueRepository = CommandQueueImpl(commandTransport, log)

    /**
     * The single remote command channel is the shared root of the remote chain. It combines the
     * request API and the incoming stream on the application scope.
     */
    @Provides
    @Singleton
    fun provideRemoteCommandChannel(
        api: RemoteApi,
        stream: RemoteCommandStream,
        scope: CoroutineScope,
        log: LoggerRepository,
    ): RemoteCommandChannel = RemoteCommandTransportImpl(api, stream, scope, log)

    @Provides
    @Singleton
    @RemoteCommandTransport
    fun provideRemoteCommandTransport(
        channel: RemoteCommandChannel,
    ): CommandTransportRepository = channel

    /**
     * The raw remote transport wraps that same channel. Connection-level and command-level remote
     * traffic therefore pass through one instance.
     */
    @Provides
    @Singleton
    @RemoteTransport
    fun provideRemoteTransport(
        channel: RemoteCommandChannel,
        log: LoggerRepository,
    ): TransportRepository = RemoteTransportImpl(channel, log)

    @Provides
    @Singleton
    @RemoteCommandQueue
    fun provideRemoteCommandQueue(
        @RemoteCommandTransport commandTransport: CommandTransportRepository,
        log: LoggerRepository,
    ): CommandQueueRepository = CommandQueueImpl(commandTransport, log)

    @Provides
    @Singleton
    @UsbCommandTransport
    fun provideUsbCommandTransport(
        @UsbTransport transport: TransportRepository,
        frameParser: FrameParserRepository,
    ): CommandTransportRepository = UsbCommandTransportImpl(transport, frameParser)

    /**
     * BLE uses a different stack from USB and TCP: a protocol parser plus a packet assembler
     * instead of the frame parser.
     */
    @Provides
    @Singleton
    @BleCommandTransport
    fun provideBleCommandTransport(
        @BleTransport transport: TransportRepository,
        protocol: GalileoProtocolParserRepository,
        assembler: PacketAssemblerRepository,
        log: LoggerRepository,
    ): CommandTransportRepository = BleCommandTransportImpl(transport, protocol, assembler, log)


    /**
     * This queue serialises commands over the USB command transport only.
     */
    @Provides
    @Singleton
    @UsbCommandQueue
    fun provideUsbCommandQueue(
        @UsbCommandTransport commandTransport: CommandTransportRepository,
        log: LoggerRepository,
    ): CommandQueueRepository = CommandQueueImpl(commandTransport, log)

    /**
     * This queue serialises commands over the BLE command transport only.
     */
    @Provides
    @Singleton
    @BleCommandQueue
    fun provideBleCommandQueue(
        @BleCommandTransport commandTransport: CommandTransportRepository,
        log: LoggerRepository,
    ): CommandQueueRepository = CommandQueueImpl(commandTransport, log)


    // ── Multibinding Plugin Event Bridges ─────────────────────────────

    @Provides @IntoSet @Singleton
    fun provideDeviceEventBridge(
        pluginDeviceBridge: PluginBridgeRepository,
        log: LoggerRepository,
    ): EventBridgeRepository = DeviceEventBridgeImpl(pluginDeviceBridge, log)

    @Provides @IntoSet @Singleton
    fun provideCommandCatalogEventBridge(
        catalog: CommandCatalogSource,
        appState: AppStateRepository,
        log: LoggerRepository,
    ): EventBridgeRepository = CommandCatalogEventBridgeImpl(catalog, appState, log)

    /**
     * The diagnostic bridge is built over the diagnostic service and contributes one element to
     * the set.
     */
    @Provides @IntoSet @Singleton
    fun provideDiagnosticEventBridge(
        diagnosticService: DiagnosticServiceRepository,
        log: LoggerRepository,
    ): EventBridgeRepository = DiagnosticEventBridgeImpl(diagnosticService, log)

    /**
     * The bridge is taken from the graph ready-made instead of being built here. This provider
     * only adds it to the set under the interface type.
     */
    @Provides @IntoSet @Singleton
    fun provideFirmwareEventBridge(impl: FirmwareEventBridgeImpl): EventBridgeRepository = impl

    /**
     * The script bridge is also taken from the graph and placed into the set unchanged.
     */
    @Provides @IntoSet @Singleton
    fun provideScriptEventBridge(impl: ScriptEventBridgeImpl): EventBridgeRepository = impl

    /**
     * The settings bridge is built from both the settings and locale repositories.
     */
    @Provides @IntoSet @Singleton
    fun provideSettingsEventBridge(
        settings: AppSettingsRepository,
        locale: AppLocaleRepository,
        log: LoggerRepository,
    ): EventBridgeRepository = SettingsEventBridgeImpl(settings, locale, log)

    /**
     * The same class is also bound as CfgDataProgressSink below. Both bindings resolve to one
     * object only if CfgDataEventBridgeImpl is itself scoped, because each provider caches
     * whatever instance it receives.
     */
    @Provides @IntoSet @Singleton
    fun provideCfgDataEventBridge(impl: CfgDataEventBridgeImpl): EventBridgeRepository = impl

    /**
     * This exposes the cfg-data bridge as a progress sink, so progress reports go to a
     * CfgDataEventBridgeImpl.
     */
    @Provides @Singleton
    fun provideCfgDataProgressSink(impl: CfgDataEventBridgeImpl): CfgDataProgressSink = impl

    /**
     * The auth bridge is built over the singleton AuthSession provided just below, so it sees the
     * same session as every other consumer.
     */
    @Provides @IntoSet @Singleton
    fun provideAuthEventBridge(
        session: AuthSession,
        log: LoggerRepository,
    ): EventBridgeRepository = AuthEventBridgeImpl(session, log)

    /** Default AuthSession implementation. */
    @Provides @Singleton
    fun provideAuthSession(): AuthSession = AuthSessionImpl()

    /** Wall-clock time in milliseconds. */
    @Provides @Singleton
    fun provideTimeSource(): TimeSource = TimeSource { System.currentTimeMillis() }
}
