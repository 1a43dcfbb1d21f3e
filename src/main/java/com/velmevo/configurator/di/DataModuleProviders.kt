/*
 * A Hilt module installed in the singleton component. It binds domain ports to Android, storage
 * and HTTP implementations. Every provider here is @Singleton, so each binding is built once per
 * process and shared by all injection sites. Dagger resolves the order of construction from the
 * parameters. The Gson and the file log sink built here are reused by other providers, and the
 * service addresses are read from BuildConfig when each provider first runs.
 */
package com.velmevo.configurator.di

import android.content.Context

import com.google.gson.Gson

import com.velmevo.configurator.BuildConfig
import com.velmevo.configurator.data.adapter.auth.KeycloakAuthProvider
import com.velmevo.configurator.data.adapter.auth.KeycloakConfig
import com.velmevo.configurator.data.adapter.auth.KeystoreTokenStorage
import com.velmevo.configurator.data.adapter.device.AndroidUsbDevices
import com.velmevo.configurator.data.adapter.feedback.AndroidFeedbackDiagnostics
import com.velmevo.configurator.data.adapter.feedback.AndroidImageAttachments
import com.velmevo.configurator.data.adapter.feedback.DataStoreFeedbackSeenStore
import com.velmevo.configurator.data.adapter.feedback.FileFeedbackQueue
import com.velmevo.configurator.data.adapter.feedback.HttpFeedbackApi
import com.velmevo.configurator.data.adapter.lbs.LbsHttpApi
import com.velmevo.configurator.data.adapter.lifecycle.ForegroundActivities
import com.velmevo.configurator.data.adapter.log.FileLogSink
import com.velmevo.configurator.data.adapter.plugin.AssetPluginManifestImpl
import com.velmevo.configurator.data.adapter.plugin.PluginContainerManagerImpl
import com.velmevo.configurator.data.adapter.plugin.SharedPrefsPluginStorageImpl
import com.velmevo.configurator.data.adapter.remote.SseCommandStream
import com.velmevo.configurator.data.adapter.remote.VelmevoRemoteApi
import com.velmevo.configurator.data.adapter.transport.ble.BleTransportImpl
import com.velmevo.configurator.data.adapter.transport.usb.UsbTransportImpl
import com.velmevo.configurator.data.localRepository.AssetManagerDataSourceRepository
import com.velmevo.configurator.data.localRepository.BleAdvertiseParserRepository
import com.velmevo.configurator.data.localRepository.DeviceFilterRepository
import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginContainerStoreRepository
import com.velmevo.configurator.data.repositoryImpl.PermissionsCheckerRepositoryImpl
import com.velmevo.configurator.data.repositoryImpl.appSettings.AppLocaleImpl
import com.velmevo.configurator.data.repositoryImpl.ble.BleScanRepositoryImpl
import com.velmevo.configurator.data.repositoryImpl.deviceSpecs.AssetManagerDataSourceImpl
import com.velmevo.configurator.data.repositoryImpl.deviceSpecs.XmlFileScannerImpl
import com.velmevo.configurator.data.repositoryImpl.receivers.BluetoothMonitorImpl
import com.velmevo.configurator.data.repositoryImpl.receivers.DeviceFilterImpl
import com.velmevo.configurator.data.repositoryImpl.receivers.UsbMonitorRepositoryImpl
import com.velmevo.configurator.data.storage.EncryptedDevicePasswordStorage
import com.velmevo.configurator.data.storage.dataStore.LastDeviceStorageImpl
import com.velmevo.configurator.data.storage.dataStore.SettingsStorageImpl
import com.velmevo.configurator.data.storage.repository.SettingsStorage
import com.velmevo.configurator.di.qualifier.BleTransport
import com.velmevo.configurator.di.qualifier.UsbTransport
import com.velmevo.configurator.domain.model.plugin.PluginsConfig
import com.velmevo.configurator.domain.port.auth.AuthProvider
import com.velmevo.configurator.domain.port.auth.AuthSession
import com.velmevo.configurator.domain.port.auth.TokenStorage
import com.velmevo.configurator.domain.port.device.UsbDevices
import com.velmevo.configurator.domain.port.feedback.FeedbackApi
import com.velmevo.configurator.domain.port.feedback.FeedbackDiagnostics
import com.velmevo.configurator.domain.port.feedback.FeedbackQueue
import com.velmevo.configurator.domain.port.feedback.FeedbackSeenStore
import com.velmevo.configurator.domain.port.feedback.ImageAttachments
import com.velmevo.configurator.domain.port.lbs.LbsApi
import com.velmevo.configurator.domain.port.plugin.PluginsConfigSource
import com.velmevo.configurator.domain.port.remote.RemoteApi
import com.velmevo.configurator.domain.port.remote.RemoteCommandStream
import com.velmevo.configurator.domain.port.shell.NotificationSender
import com.velmevo.configurator.domain.repository.AppStateRepository
import com.velmevo.configurator.domain.repository.DevicePasswordStorage
import com.velmevo.configurator.domain.repository.LastDeviceStorage
import com.velmevo.configurator.domain.repository.LoggerRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginManifestRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginStorageRepository
import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository
import com.velmevo.configurator.domain.repository.ble.BleScanRepository
import com.velmevo.configurator.domain.repository.gson.GsonRepository
import com.velmevo.configurator.domain.repository.permissions.PermissionsCheckerRepository
import com.velmevo.configurator.domain.repository.receivers.BluetoothMonitorRepository
import com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository
import com.velmevo.configurator.domain.repository.transport.TransportRepository
import com.velmevo.configurator.domain.repository.xml.XmlFileScannerRepository
import com.velmevo.configurator.domain.usecase.adapter.plugin.RegisterPluginDispatcherUseCase
import com.velmevo.configurator.domain.usecase.adapter.plugin.UnregisterPluginDispatcherUseCase
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken
import com.velmevo.configurator.domain.usecase.auth.ParseAuthToken
import com.velmevo.configurator.domain.usecase.contract.BuildHandshake
import com.velmevo.configurator.domain.usecase.contract.DispatchContractCall

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import java.io.File

import javax.inject.Singleton

import kotlinx.coroutines.CoroutineScope

/**
 * Builds the data-layer implementations: Android adapters, storages and HTTP clients. Addresses
 * and keys come from [BuildConfig].
 */
@Module
@InstallIn(SingletonComponent::class)
object DataModuleProviders {

    /**
     * The tag used for warnings logged from this module, such as a failed read of the plugins
     * config.
     */
    private const val TAG = "DataModuleProviders"

    /** Menu config of the plugins, in the assets root. */
    private const val PLUGINS_CONFIG_ASSET = "plugins.json"

    // ── Auth ──

    @Provides @Singleton
    fun provideKeycloakConfig(): KeycloakConfig = KeycloakConfig(
        baseUrl = BuildConfig.KEYCLOAK_BASE_URL,
        realm = BuildConfig.KEYCLOAK_REALM,
        clientId = BuildConfig.KEYCLOAK_CLIENT_ID,
        clientSecret = BuildConfig.KEYCLOAK_CLIENT_SECRET,
    )

    /**
     * Gets the Keycloak config built above and the shared Gson. The sign-in settings therefore
     * follow the BuildConfig values, which come from system properties or their defaults.
     */
    @Provides @Singleton
    fun provideAuthProvider(config: KeycloakConfig, gson: Gson, log: LoggerRepository): AuthProvider =
        KeycloakAuthProvider(config, gson, log)

    /**
     * Built with the application context, so the token storage is not tied to any activity.
     */
    @Provides @Singleton
    fun provideTokenStorage(@ApplicationContext context: Context, log: LoggerRepository): TokenStorage =
        KeystoreTokenStorage(context, log)

    /**
     * One plain Gson with default settings and no custom adapters. In this module it is shared by
     * the auth provider, the feedback queue, the remote and LBS clients and the plugins config
     * reader. The plugin repositories take GsonRepository instead.
     */
    @Provides @Singleton
    fun provideGson(): Gson = Gson()

    // ── Logs ──

    /** Session log in filesDir/logs. */
    @Provides @Singleton
    fun provideFileLogSink(@ApplicationContext context: Context, scope: CoroutineScope): FileLogSink =
        FileLogSink(File(context.filesDir, "logs"), scope)

    // ── Feedback ──

    @Provides @Singleton
    fun provideFeedbackApi(
        getAccessToken: GetAccessToken,
        parseToken: ParseAuthToken,
        log: LoggerRepository,
    ): FeedbackApi = HttpFeedbackApi(BuildConfig.FEEDBACK_BASE_URL, getAccessToken, parseToken, log)

    /** Offline queue of unsent feedback, one file per entry in filesDir/feedback_queue. */
    @Provides @Singleton
    fun provideFeedbackQueue(@ApplicationContext context: Context, gson: Gson, log: LoggerRepository): FeedbackQueue =
        FileFeedbackQueue(File(context.filesDir, "feedback_queue"), gson, log)

    /**
     * The seen-feedback store also gets only the application context; which keys it keeps is up to
     * the class itself.
     */
    @Provides @Singleton
    fun provideFeedbackSeenStore(@ApplicationContext context: Context): FeedbackSeenStore =
        DataStoreFeedbackSeenStore(context)

    /**
     * Receives the same FileLogSink singleton that LoggerImpl writes to. The diagnostics therefore
     * see the log file the app is writing, along with the version name, app state, plugin manager
     * and session.
     */
    @Provides @Singleton
    fun provideFeedbackDiagnostics(
        appState: AppStateRepository,
        plugins: PluginContainerManagerRepository,
        session: AuthSession,
        logs: FileLogSink,
    ): FeedbackDiagnostics = AndroidFeedbackDiagnostics(BuildConfig.VERSION_NAME, appState, plugins, session, logs)

    /**
     * Image attachments are built from the application context and the shared logger.
     */
    @Provides @Singleton
    fun provideImageAttachments(@ApplicationContext context: Context, log: LoggerRepository): ImageAttachments =
        AndroidImageAttachments(context, log)

    // ── Remote fleet, LBS ──

    @Provides @Singleton
    fun provideRemoteApi(getAccessToken: GetAccessToken, gson: Gson, log: LoggerRepository): RemoteApi =
        VelmevoRemoteApi(BuildConfig.REMOTE_BASE_URL, getAccessToken, gson, log)

    /**
     * Uses the same REMOTE_BASE_URL as RemoteApi. Each client gets its tokens through
     * GetAccessToken on its own.
     */
    @Provides @Singleton
    fun provideRemoteCommandStream(getAccessToken: GetAccessToken, gson: Gson, log: LoggerRepository): RemoteCommandStream =
        SseCommandStream(BuildConfig.REMOTE_BASE_URL, getAccessToken, gson, log)

    /**
     * The LBS client follows the same pattern as the remote clients, with its own base URL, the
     * token use case, Gson and the logger.
     */
    @Provides @Singleton
    fun provideLbsApi(getAccessToken: GetAccessToken, gson: Gson, log: LoggerRepository): LbsApi =
        LbsHttpApi(BuildConfig.LBS_BASE_URL, getAccessToken, gson, log)

    // ── Settings, storages ──

    @Provides @Singleton
    fun provideAppLocaleRepository(@ApplicationContext context: Context): AppLocaleRepository =
        AppLocaleImpl(context)

    /**
     * The settings, password and last-device storages each get the application context; what they
     * store, and where, is decided inside each class.
     */
    @Provides @Singleton
    fun provideSettingsStorage(@ApplicationContext context: Context): SettingsStorage =
        SettingsStorageImpl(context)

    @Provides @Singleton
    fun provideDevicePasswordStorage(@ApplicationContext context: Context): DevicePasswordStorage =
        EncryptedDevicePasswordStorage(context)

    @Provides @Singleton
    fun provideLastDeviceStorage(@ApplicationContext context: Context): LastDeviceStorage =
        LastDeviceStorageImpl(context)

    /**
     * Built with the application context, so its checks reflect the app's grants and not those of
     * one activity.
     */
    @Provides @Singleton
    fun providePermissionsChecker(@ApplicationContext context: Context): PermissionsCheckerRepository =
        PermissionsCheckerRepositoryImpl(context)

    // ── Device specs ──

    @Provides @Singleton
    fun provideAssetManagerDataSource(@ApplicationContext context: Context): AssetManagerDataSourceRepository =
        AssetManagerDataSourceImpl(context)

    /**
     * The XML scanner gets the application context, like the asset data source above.
     */
    @Provides @Singleton
    fun provideXmlFileScanner(@ApplicationContext context: Context): XmlFileScannerRepository =
        XmlFileScannerImpl(context)

    // ── Bluetooth, USB ──

    @Provides @Singleton
    fun provideBleScanRepository(
        @ApplicationContext context: Context,
        parser: BleAdvertiseParserRepository,
        log: LoggerRepository,
    ): BleScanRepository = BleScanRepositoryImpl(context, parser, log)

    @Provides @Singleton @BleTransport
    fun provideBleTransport(@ApplicationContext context: Context): TransportRepository =
        BleTransportImpl(context)

    /** The USB permission prompt is asked for only while an activity is resumed. */
    @Provides @Singleton @UsbTransport
    fun provideUsbTransport(@ApplicationContext context: Context, foreground: ForegroundActivities): TransportRepository =
        UsbTransportImpl(context) { foreground.hasResumed }

    /**
     * The Bluetooth monitor is built from the application context alone.
     */
    @Provides @Singleton
    fun provideBluetoothMonitor(@ApplicationContext context: Context): BluetoothMonitorRepository =
        BluetoothMonitorImpl(context)

    /**
     * One filter instance, shared by the USB monitor and UsbDevices below, so both accept the same
     * set of devices.
     */
    @Provides @Singleton
    fun provideDeviceFilter(@ApplicationContext context: Context): DeviceFilterRepository =
        DeviceFilterImpl(context)

    /**
     * The USB monitor gets the shared filter.
     */
    @Provides @Singleton
    fun provideUsbMonitor(@ApplicationContext context: Context, filter: DeviceFilterRepository): UsbMonitorRepository =
        UsbMonitorRepositoryImpl(context, filter)

    /**
     * Combines the shared filter with the USB monitor singleton above, so it uses the same monitor
     * as every other consumer.
     */
    @Provides @Singleton
    fun provideUsbDevices(
        @ApplicationContext context: Context,
        filter: DeviceFilterRepository,
        monitor: UsbMonitorRepository,
    ): UsbDevices = AndroidUsbDevices(context, filter, monitor)

    // ── Plugins ──

    @Provides @Singleton
    fun providePluginStorage(@ApplicationContext context: Context): PluginStorageRepository =
        SharedPrefsPluginStorageImpl(context)

    /**
     * Takes GsonRepository rather than the raw Gson provided above.
     */
    @Provides @Singleton
    fun providePluginManifestRepository(@ApplicationContext context: Context, gson: GsonRepository): PluginManifestRepository =
        AssetPluginManifestImpl(context, gson)

    /**
     * The manager gets the contract dispatcher, the handshake builder, the use cases that register
     * and unregister dispatchers, the container store and the notification sender. They are passed
     * to the constructor positionally, in the same order as the parameters.
     */
    @Provides @Singleton
    fun providePluginContainerManagerRepository(
        @ApplicationContext context: Context,
        dispatch: DispatchContractCall,
        buildHandshake: BuildHandshake,
        registerDispatcher: RegisterPluginDispatcherUseCase,
        unregisterDispatcher: UnregisterPluginDispatcherUseCase,
        gson: GsonRepository,
        store: PluginContainerStoreRepository,
        notifications: NotificationSender,
    ): PluginContainerManagerRepository = PluginContainerManagerImpl(
        context,
        dispatch,
        buildHandshake,
        registerDispatcher,
        unregisterDispatcher,
        gson,
        store,
        notifications,
    )

    /**
     * Reads plugins.json from the assets once, on the first load (assets don't change). A missing
     * or unreadable file gives the empty config, which shows every plugin.
     */
    @Provides @Singleton
    fun providePluginsConfigSource(@ApplicationContext context: Context, gson: Gson, log: LoggerRepository): PluginsConfigSource {
        // Lazy, so the asset is read on the first config access and not when Hilt builds the
        // singleton. The default lazy is synchronized, so a concurrent first access parses only
        // once. The result, EMPTY included, is cached for the process lifetime, so a failed read
        // is not retried.
        val config by lazy {
            try {
                // The whole asset is read into one string, and use closes the reader even if
                // reading fails.
                val json = context.assets.open(PLUGINS_CONFIG_ASSET).bufferedReader().use { it.readText() }
                // Gson fills fields by reflection, so Kotlin non-null types can still hold null
                // here, and an empty file makes fromJson return null. For example, {"plugins":[]}
                // gives an empty slot list.
                val parsed = gson.fromJson(json, PluginsConfig::class.java)
                // Gson leaves absent lists and label maps null.
                @Suppress("USELESS_ELVIS", "SENSELESS_COMPARISON")
                if (parsed == null) PluginsConfig.EMPTY else PluginsConfig(
                    plugins = parsed.plugins ?: emptyList(),
                    slots = (parsed.slots ?: emptyList()).map { it.copy(labels = it.labels ?: emptyMap()) },
                )
            } catch (e: Exception) {
                // Catches any exception, including a missing asset and malformed JSON, and logs
                // only its message as a warning.
                log.w(TAG, "$PLUGINS_CONFIG_ASSET не прочитан: ${e.message}")
                // Falls back to the empty config.
                PluginsConfig.EMPTY
            }
        }
        // The lambda reads the lazy value on each call, so every caller gets the same cached
        // config instance.
        return PluginsConfigSource { config }
    }
}
