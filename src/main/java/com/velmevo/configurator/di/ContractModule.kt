/*
 * Wires the app's contract channel handlers and domain ports into the singleton Hilt graph.
 * Abstract @Binds methods add each handler class to one Map<String, ChannelHandler> under its
 * channel name, and alias port interfaces to their implementations. The companion object's
 * @Provides methods build the adapters that need constructor arguments such as the application
 * Context, Gson, the logger or BuildConfig constants. The commandCatalog handler is provided once
 * and then exposed both as a map entry and as CommandCatalogSource. The bootloader channel is
 * assembled from a USB channel and a TCP channel, both handed to RoutedBootloaderChannel together
 * with the connection manager and a coroutine scope.
 */
package com.velmevo.configurator.di

import android.content.Context

import com.velmevo.configurator.BuildConfig
import com.velmevo.configurator.data.adapter.contract.AssetContractRegistry
import com.velmevo.configurator.data.adapter.contract.CommandCatalogChannelHandler
import com.velmevo.configurator.data.adapter.contract.ShellChannelHandler
import com.velmevo.configurator.data.adapter.devspec.AssetDeviceSpecCatalog
import com.velmevo.configurator.data.adapter.firmware.FileFirmwareStore
import com.velmevo.configurator.data.adapter.firmware.RemoteFirmwareCatalog
import com.velmevo.configurator.data.adapter.firmware.RoutedBootloaderChannel
import com.velmevo.configurator.data.adapter.firmware.TcpBootloaderChannel
import com.velmevo.configurator.data.adapter.firmware.UsbBootloaderChannel
import com.velmevo.configurator.data.adapter.lifecycle.ForegroundActivities
import com.velmevo.configurator.data.adapter.plugin.AssetCommandTranslations
import com.velmevo.configurator.domain.port.contract.ChannelHandler
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource
import com.velmevo.configurator.domain.port.contract.ContractRegistry
import com.velmevo.configurator.domain.port.devspec.DeviceSpecCatalog
import com.velmevo.configurator.domain.port.firmware.BootloaderChannel
import com.velmevo.configurator.domain.port.firmware.FirmwareCatalog
import com.velmevo.configurator.domain.port.firmware.FirmwareProgressSink
import com.velmevo.configurator.domain.port.firmware.FirmwareStore
import com.velmevo.configurator.domain.port.plugin.CommandTranslations
import com.velmevo.configurator.domain.port.plugin.FileDialogs
import com.velmevo.configurator.domain.port.plugin.PluginUiState
import com.velmevo.configurator.domain.port.plugin.UserFiles
import com.velmevo.configurator.domain.port.script.ScriptProgressSink
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.PluginUiStateImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.FirmwareEventBridgeImpl
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.ScriptEventBridgeImpl
import com.velmevo.configurator.domain.usecase.contract.handler.AuthChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.CfgDataChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.ChatChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.CompilerChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.DevSpecChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.DeviceChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.DiagnosticChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.DialogChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.EsimChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.FirmwareChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.I18nChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.IpcChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.LbsChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.LoggerChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.PlatformChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.ProjectChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.ScriptChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.SettingsChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.SlotsChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.StorageChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.TelemetryChannelHandler
import com.velmevo.configurator.domain.usecase.contract.handler.UiChannelHandler
import com.velmevo.configurator.plugin.AndroidFileDialogs
import com.google.gson.Gson

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import dagger.multibindings.IntoMap
import dagger.multibindings.StringKey

import javax.inject.Singleton

import kotlin.time.TimeSource

import kotlinx.coroutines.CoroutineScope

// Contract + domain-port bindings.

@Module
@InstallIn(SingletonComponent::class)
abstract class ContractModule {

    // ── Contract layer (generic + UI channel handlers) ────

    @Binds @IntoMap @StringKey("ui")
    abstract fun bindUiHandler(impl: UiChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("i18n")
    abstract fun bindI18nHandler(impl: I18nChannelHandler): ChannelHandler

    /**
     * The StringKey is the only link between a channel name and its handler, and Dagger rejects
     * the graph at build time if two contributions to the map share a key, so a new handler needs
     * a key not already used here or in the companion object.
     */
    @Binds @IntoMap @StringKey("dialog")
    abstract fun bindDialogHandler(impl: DialogChannelHandler): ChannelHandler

    // ── App-domain channel handlers, keyed by channel name ───────────────────

    @Binds @IntoMap @StringKey("slots")
    abstract fun bindSlotsHandler(impl: SlotsChannelHandler): ChannelHandler

    /**
     * Entries from this group, the framework group below and the companion object all go into the
     * same map, whichever section comment they sit under.
     */
    @Binds @IntoMap @StringKey("storage")
    abstract fun bindStorageHandler(impl: StorageChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("project")
    abstract fun bindProjectHandler(impl: ProjectChannelHandler): ChannelHandler

    /**
     * Keys are plain strings used exactly as written, so this channel is devspec in lowercase even
     * though the class spells it DevSpec; commandCatalog below is camelCase, so no single casing
     * rule holds across keys.
     */
    @Binds @IntoMap @StringKey("devspec")
    abstract fun bindDevSpecHandler(impl: DevSpecChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("cfgdata")
    abstract fun bindCfgDataHandler(impl: CfgDataChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("firmware")
    abstract fun bindFirmwareHandler(impl: FirmwareChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("device")
    abstract fun bindDeviceHandler(impl: DeviceChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("script")
    abstract fun bindScriptHandler(impl: ScriptChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("ipc")
    abstract fun bindIpcHandler(impl: IpcChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("platform")
    abstract fun bindPlatformHandler(impl: PlatformChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("settings")
    abstract fun bindSettingsHandler(impl: SettingsChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("compiler")
    abstract fun bindCompilerHandler(impl: CompilerChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("chat")
    abstract fun bindChatHandler(impl: ChatChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("telemetry")
    abstract fun bindTelemetryHandler(impl: TelemetryChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("lbs")
    abstract fun bindLbsHandler(impl: LbsChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("esim")
    abstract fun bindEsimHandler(impl: EsimChannelHandler): ChannelHandler

    @Binds @IntoMap @StringKey("diagnostic")
    abstract fun bindDiagnosticHandler(impl: DiagnosticChannelHandler): ChannelHandler

    /**
     * This is the last app-domain handler; the logger, commandCatalog and shell entries further
     * down still join this same map.
     */
    @Binds @IntoMap @StringKey("auth")
    abstract fun bindAuthHandler(impl: AuthChannelHandler): ChannelHandler

    // ── User files ────────────────────────────────────────────────────────────

    @Binds @Singleton abstract fun bindUserFiles(impl: AndroidFileDialogs): UserFiles

    // ── Framework bridges & plugin view ───────

    @Binds @IntoMap @StringKey("logger")
    abstract fun bindLoggerHandler(impl: LoggerChannelHandler): ChannelHandler

    @Binds @Singleton abstract fun bindScriptProgress(impl: ScriptEventBridgeImpl): ScriptProgressSink

    /**
     * The same pattern applies to firmware progress: every FirmwareProgressSink consumer gets one
     * shared FirmwareEventBridgeImpl.
     */
    @Binds @Singleton abstract fun bindFirmwareProgress(impl: FirmwareEventBridgeImpl): FirmwareProgressSink

    /**
     * AndroidFileDialogs is also bound to UserFiles above, so both ports resolve to the same
     * implementation class.
     */
    @Binds @Singleton abstract fun bindFileDialogs(impl: AndroidFileDialogs): FileDialogs

    // plugin-view port.

    @Binds @Singleton
    abstract fun bindPluginUiState(impl: PluginUiStateImpl): PluginUiState

    companion object {

        /**
         * BuildConfig fields are fixed when the build variant is compiled, so the bridge address
         * changes only with a rebuild, not at runtime.
         */
        private val BRIDGE_HOST = BuildConfig.TCP_BRIDGE_HOST
        private val BRIDGE_PORT = BuildConfig.TCP_BRIDGE_PORT
        /**
         * This port is passed with BRIDGE_HOST to TcpBootloaderChannel for the bootloader link
         * over the bridge.
         */
        private val BRIDGE_BOOTLOADER_PORT = BuildConfig.TCP_BRIDGE_BOOTLOADER_PORT

        // ── IPC host (registry, the `commandCatalog` handler, shell handler) ──

        @Provides @Singleton
        fun provideContractRegistry(@ApplicationContext context: Context, gson: Gson, log: LoggerRepository): ContractRegistry =
            AssetContractRegistry(context, gson, log)

        // One CommandCatalogChannelHandler singleton serves both as the
        // `commandCatalog` channel handler and as the CommandCatalogSource.
        @Provides @Singleton
        fun provideCommandCatalog(@ApplicationContext context: Context, gson: Gson, appState: AppStateRepository, log: LoggerRepository): CommandCatalogChannelHandler =
            CommandCatalogChannelHandler(context, gson, appState, log)

        @Provides @IntoMap @StringKey("commandCatalog") @Singleton
        fun provideCommandCatalogHandler(impl: CommandCatalogChannelHandler): ChannelHandler = impl

        /**
         * Consumers of CommandCatalogSource therefore work with the same object the commandCatalog
         * channel serves, without depending on the handler type.
         */
        @Provides @Singleton
        fun provideCommandCatalogSource(impl: CommandCatalogChannelHandler): CommandCatalogSource = impl

        /**
         * ShellChannelHandler is built inline because it takes a Context and a logger; unlike the
         * commandCatalog handler, it is not exposed under any other type.
         */
        @Provides @IntoMap @StringKey("shell") @Singleton
        fun provideShellHandler(@ApplicationContext context: Context, log: LoggerRepository): ChannelHandler =
            ShellChannelHandler(context, log)

        // Monotonic system clock.
        @Provides
        fun provideTimeSource(): TimeSource = TimeSource.Monotonic

        // ── Firmware & bootloader ──

        @Provides @Singleton
        fun provideBootloaderChannel(@ApplicationContext context: Context, connection: ConnectionManagerRepository, scope: CoroutineScope, log: LoggerRepository, foreground: ForegroundActivities): BootloaderChannel =
            // Routed by the link in use: TCP goes through the bridge's bootloader port, anything else over USB.
            RoutedBootloaderChannel(
                connection,
                scope,
                // The USB channel only proceeds while an activity is resumed.
                usb = UsbBootloaderChannel(context, log) { foreground.hasResumed },
                bridge = TcpBootloaderChannel(log, scope, BRIDGE_HOST, BRIDGE_BOOTLOADER_PORT),
            )

        // ── Device spec + firmware ports ─

        @Provides @Singleton
        fun provideDeviceSpecCatalog(@ApplicationContext context: Context): DeviceSpecCatalog =
            AssetDeviceSpecCatalog(context)

        /**
         * FileFirmwareStore receives FIRMWARE_BASE_URL from the build config, so its base address
         * is fixed per build.
         */
        @Provides @Singleton
        fun provideFirmwareStore(@ApplicationContext context: Context, log: LoggerRepository): FirmwareStore =
            FileFirmwareStore(context, log, BuildConfig.FIRMWARE_BASE_URL)

        /**
         * The catalog gets its own FIRMWARE_CATALOG_BASE_URL constant, separate from the store's
         * URL, together with the Gson instance from the graph.
         */
        @Provides @Singleton
        fun provideFirmwareCatalog(gson: Gson, log: LoggerRepository): FirmwareCatalog =
            RemoteFirmwareCatalog(gson, log, BuildConfig.FIRMWARE_CATALOG_BASE_URL)

        @Provides @Singleton
        fun provideCommandTranslations(@ApplicationContext context: Context, log: LoggerRepository): CommandTranslations =
            AssetCommandTranslations(context, log)
    }
}
