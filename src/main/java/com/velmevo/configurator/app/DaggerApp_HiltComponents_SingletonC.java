/*
 * Builds and holds the application's object graph for Hilt. A singleton component creates each
 * shared service the first time it is requested and then caches it. Activity, view-model,
 * fragment, view and service components hang off that singleton and reach its providers through
 * back-references. Each cached binding is a DoubleCheck-wrapped SwitchingProvider that picks a
 * constructor or module factory by an integer id, so building the component constructs no service
 * objects. Unscoped helper methods such as loggerImpl() build a fresh object on every call, wired
 * to the same shared collaborators. The App is filled through injectApp, MainActivity through
 * injectMainActivity, and the thirteen view models through class-keyed maps.
 */
package com.velmevo.configurator.app;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.velmevo.configurator.data.adapter.auth.KeycloakConfig;
import com.velmevo.configurator.data.adapter.chat.ProxyEndpoint;
import com.velmevo.configurator.data.adapter.contract.CommandCatalogChannelHandler;
import com.velmevo.configurator.data.adapter.lifecycle.ForegroundActivities;
import com.velmevo.configurator.data.adapter.log.FileLogSink;
import com.velmevo.configurator.data.adapter.plugin.PluginContainerStoreImpl;
import com.velmevo.configurator.data.adapter.plugin.PluginViewImpl;
import com.velmevo.configurator.data.adapter.shell.HostNotificationsImpl;
import com.velmevo.configurator.data.localRepository.AssetManagerDataSourceRepository;
import com.velmevo.configurator.data.localRepository.BleAdvertiseParserRepository;
import com.velmevo.configurator.data.localRepository.DeviceFilterRepository;
import com.velmevo.configurator.data.localRepository.adapter.plugin.PluginViewRepository;
import com.velmevo.configurator.data.repositoryImpl.AppStateRepositoryImpl;
import com.velmevo.configurator.data.repositoryImpl.LoggerImpl;
import com.velmevo.configurator.data.repositoryImpl.appSettings.AppSettingsImpl;
import com.velmevo.configurator.data.repositoryImpl.ble.BleAdvertiseParserImpl;
import com.velmevo.configurator.data.repositoryImpl.connection.ConnectionManagerImpl;
import com.velmevo.configurator.data.repositoryImpl.deviceSpecs.DevSpecNativeDataSourceImpl;
import com.velmevo.configurator.data.repositoryImpl.deviceSpecs.XmlParserDataSourceImpl;
import com.velmevo.configurator.data.repositoryImpl.gson.GsonRepositoryImpl;
import com.velmevo.configurator.data.storage.repository.SettingsStorage;
import com.velmevo.configurator.di.ChatModule_ProvideAudioTranscriberFactory;
import com.velmevo.configurator.di.ChatModule_ProvideAvailableToolsFactory;
import com.velmevo.configurator.di.ChatModule_ProvideChatImagesFactory;
import com.velmevo.configurator.di.ChatModule_ProvideChatPaneWidthFactory;
import com.velmevo.configurator.di.ChatModule_ProvideChatRatingsFactory;
import com.velmevo.configurator.di.ChatModule_ProvideChatStoreFactory;
import com.velmevo.configurator.di.ChatModule_ProvideCircuitBreakerFactory;
import com.velmevo.configurator.di.ChatModule_ProvideCommandCatalogFactory;
import com.velmevo.configurator.di.ChatModule_ProvideDeviceCommandsFactory;
import com.velmevo.configurator.di.ChatModule_ProvideDeviceStateFactory;
import com.velmevo.configurator.di.ChatModule_ProvideDiagnosticsFactory;
import com.velmevo.configurator.di.ChatModule_ProvideEnsureChatModelFactory;
import com.velmevo.configurator.di.ChatModule_ProvideHostToolsFactory;
import com.velmevo.configurator.di.ChatModule_ProvideLlmCatalogFactory;
import com.velmevo.configurator.di.ChatModule_ProvideLlmStreamFactory;
import com.velmevo.configurator.di.ChatModule_ProvideProxyEndpointFactory;
import com.velmevo.configurator.di.ChatModule_ProvideSendChatMessageFactory;
import com.velmevo.configurator.di.ChatModule_ProvideSystemPromptFactory;
import com.velmevo.configurator.di.ChatModule_ProvideToolArgsParserFactory;
import com.velmevo.configurator.di.ChatModule_ProvideTurnCounterFactory;
import com.velmevo.configurator.di.ChatModule_ProvideVoiceRecorderFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideBootloaderChannelFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideCommandCatalogFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideCommandCatalogHandlerFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideCommandCatalogSourceFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideCommandTranslationsFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideContractRegistryFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideDeviceSpecCatalogFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideFirmwareCatalogFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideFirmwareStoreFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideShellHandlerFactory;
import com.velmevo.configurator.di.ContractModule_Companion_ProvideTimeSourceFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideAppLocaleRepositoryFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideAssetManagerDataSourceFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideAuthProviderFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideBleScanRepositoryFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideBleTransportFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideBluetoothMonitorFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideDeviceFilterFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideDevicePasswordStorageFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideFeedbackApiFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideFeedbackDiagnosticsFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideFeedbackQueueFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideFeedbackSeenStoreFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideFileLogSinkFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideGsonFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideImageAttachmentsFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideKeycloakConfigFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideLastDeviceStorageFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideLbsApiFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvidePermissionsCheckerFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvidePluginContainerManagerRepositoryFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvidePluginManifestRepositoryFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvidePluginStorageFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvidePluginsConfigSourceFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideRemoteApiFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideRemoteCommandStreamFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideSettingsStorageFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideTokenStorageFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideUsbDevicesFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideUsbMonitorFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideUsbTransportFactory;
import com.velmevo.configurator.di.DataModuleProviders_ProvideXmlFileScannerFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideAppScopeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideAuthEventBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideAuthSessionFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideBleCommandQueueFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideBleCommandTransportFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideCfgDataEventBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideCfgDataProgressSinkFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideCommandCatalogEventBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideDevSpecPluginBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideDeviceEventBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideDiagnosticEventBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideFirmwareEventBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideReconnectAttemptFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideRemoteCommandChannelFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideRemoteCommandQueueFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideRemoteCommandTransportFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideRemoteTransportFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideScriptEventBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideSettingsEventBridgeFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideTcpCommandQueueFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideTcpCommandTransportFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideTcpTransportFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideTimeSourceFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideTransportFactoryFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideUsbCommandQueueFactory;
import com.velmevo.configurator.di.DomainModuleProviders_ProvideUsbCommandTransportFactory;
import com.velmevo.configurator.domain.port.auth.AuthProvider;
import com.velmevo.configurator.domain.port.auth.AuthSession;
import com.velmevo.configurator.domain.port.auth.TokenStorage;
import com.velmevo.configurator.domain.port.cfgdata.CfgDataProgressSink;
import com.velmevo.configurator.domain.port.chat.AudioTranscriber;
import com.velmevo.configurator.domain.port.chat.ChatImages;
import com.velmevo.configurator.domain.port.chat.ChatPaneWidth;
import com.velmevo.configurator.domain.port.chat.ChatRatings;
import com.velmevo.configurator.domain.port.chat.ChatStore;
import com.velmevo.configurator.domain.port.chat.HostTool;
import com.velmevo.configurator.domain.port.chat.LlmCatalog;
import com.velmevo.configurator.domain.port.chat.LlmStream;
import com.velmevo.configurator.domain.port.chat.ToolArgsParser;
import com.velmevo.configurator.domain.port.chat.VoiceRecorder;
import com.velmevo.configurator.domain.port.commands.CommandCatalog;
import com.velmevo.configurator.domain.port.contract.ChannelHandler;
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource;
import com.velmevo.configurator.domain.port.contract.ContractRegistry;
import com.velmevo.configurator.domain.port.device.DeviceCommands;
import com.velmevo.configurator.domain.port.device.DeviceState;
import com.velmevo.configurator.domain.port.device.UsbDevices;
import com.velmevo.configurator.domain.port.devspec.DeviceSpecCatalog;
import com.velmevo.configurator.domain.port.diagnostic.Diagnostics;
import com.velmevo.configurator.domain.port.feedback.FeedbackApi;
import com.velmevo.configurator.domain.port.feedback.FeedbackDiagnostics;
import com.velmevo.configurator.domain.port.feedback.FeedbackQueue;
import com.velmevo.configurator.domain.port.feedback.FeedbackSeenStore;
import com.velmevo.configurator.domain.port.feedback.ImageAttachments;
import com.velmevo.configurator.domain.port.firmware.BootloaderChannel;
import com.velmevo.configurator.domain.port.firmware.FirmwareCatalog;
import com.velmevo.configurator.domain.port.firmware.FirmwareStore;
import com.velmevo.configurator.domain.port.lbs.LbsApi;
import com.velmevo.configurator.domain.port.plugin.CommandTranslations;
import com.velmevo.configurator.domain.port.plugin.PluginsConfigSource;
import com.velmevo.configurator.domain.port.remote.RemoteApi;
import com.velmevo.configurator.domain.port.remote.RemoteCommandChannel;
import com.velmevo.configurator.domain.port.remote.RemoteCommandStream;
import com.velmevo.configurator.domain.repository.AppStateRepository;
import com.velmevo.configurator.domain.repository.DevicePasswordStorage;
import com.velmevo.configurator.domain.repository.LastDeviceStorage;
import com.velmevo.configurator.domain.repository.adapter.plugin.DevSpecPluginBridgeRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginBridgeRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginManifestRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.PluginStorageRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository;
import com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository;
import com.velmevo.configurator.domain.repository.appSettings.AppSettingsRepository;
import com.velmevo.configurator.domain.repository.ble.BleScanRepository;
import com.velmevo.configurator.domain.repository.connection.ConnectionManagerRepository;
import com.velmevo.configurator.domain.repository.deviceSpecs.DevSpecNativeDataSourceRepository;
import com.velmevo.configurator.domain.repository.diagnostic.DiagnosticServiceRepository;
import com.velmevo.configurator.domain.repository.permissions.PermissionsCheckerRepository;
import com.velmevo.configurator.domain.repository.receivers.BluetoothMonitorRepository;
import com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository;
import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository;
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;
import com.velmevo.configurator.domain.repository.transport.TransportFactory;
import com.velmevo.configurator.domain.repository.transport.TransportRepository;
import com.velmevo.configurator.domain.repository.xml.XmlFileScannerRepository;
import com.velmevo.configurator.domain.repository.xml.XmlParserDataSourceRepository;
import com.velmevo.configurator.domain.repositoryImpl.DevSpecParamsParserImpl;
import com.velmevo.configurator.domain.repositoryImpl.DeviceInfoParserImpl;
import com.velmevo.configurator.domain.repositoryImpl.DynamicXmlRepositoryImpl;
import com.velmevo.configurator.domain.repositoryImpl.GalileoPacketAssemblerImpl;
import com.velmevo.configurator.domain.repositoryImpl.GalileoProtocolParserImpl;
import com.velmevo.configurator.domain.repositoryImpl.GalileoTagParserImpl;
import com.velmevo.configurator.domain.repositoryImpl.StaticStatusXmlRepositoryImpl;
import com.velmevo.configurator.domain.repositoryImpl.StatusResponseParserImpl;
import com.velmevo.configurator.domain.repositoryImpl.StatusValueParserImpl;
import com.velmevo.configurator.domain.repositoryImpl.adapter.diagnostic.DiagnosticServiceImpl;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.PluginBridgeImpl;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.PluginUiStateImpl;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.CfgDataEventBridgeImpl;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.FirmwareEventBridgeImpl;
import com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.ScriptEventBridgeImpl;
import com.velmevo.configurator.domain.repositoryImpl.transport.protocol.FrameParserImpl;
import com.velmevo.configurator.domain.usecase.adapter.plugin.ActivatePluginUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.DestroyPluginsUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.InitPluginContainersUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.LoadPluginManifestsUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.RegisterPluginDispatcherUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.StartEventBridgesUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.StopEventBridgesUseCase;
import com.velmevo.configurator.domain.usecase.adapter.plugin.UnregisterPluginDispatcherUseCase;
import com.velmevo.configurator.domain.usecase.appSettings.ChangeLanguageUseCase;
import com.velmevo.configurator.domain.usecase.appSettings.GetAppSettingsUseCase;
import com.velmevo.configurator.domain.usecase.appSettings.GetDefaultLanguageUseCase;
import com.velmevo.configurator.domain.usecase.appSettings.SaveAppSettingsUseCase;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;
import com.velmevo.configurator.domain.usecase.auth.KeepSessionAlive;
import com.velmevo.configurator.domain.usecase.auth.ParseAuthToken;
import com.velmevo.configurator.domain.usecase.auth.RestoreSession;
import com.velmevo.configurator.domain.usecase.auth.SignIn;
import com.velmevo.configurator.domain.usecase.auth.SignOut;
import com.velmevo.configurator.domain.usecase.auth.TimeSource;
import com.velmevo.configurator.domain.usecase.bleScan.ScanBleDevicesUseCase;
import com.velmevo.configurator.domain.usecase.cfgdata.DownloadCfgData;
import com.velmevo.configurator.domain.usecase.cfgdata.ParseCfgChunkResponse;
import com.velmevo.configurator.domain.usecase.cfgdata.ParseCfgInfoResponse;
import com.velmevo.configurator.domain.usecase.cfgdata.ParseTlvEntries;
import com.velmevo.configurator.domain.usecase.chat.AvailableTools;
import com.velmevo.configurator.domain.usecase.chat.BuildSystemPrompt;
import com.velmevo.configurator.domain.usecase.chat.ChatCircuitBreaker;
import com.velmevo.configurator.domain.usecase.chat.EnsureChatModel;
import com.velmevo.configurator.domain.usecase.chat.SendChatMessage;
import com.velmevo.configurator.domain.usecase.connection.AuthenticateDeviceUseCase;
import com.velmevo.configurator.domain.usecase.connection.ConnectAndInitDeviceUseCase;
import com.velmevo.configurator.domain.usecase.connection.DisconnectDeviceUseCase;
import com.velmevo.configurator.domain.usecase.connection.EnterCommandRegimeUseCase;
import com.velmevo.configurator.domain.usecase.connection.EnterDiagnosticModeUseCase;
import com.velmevo.configurator.domain.usecase.connection.ObserveConnectionUseCase;
import com.velmevo.configurator.domain.usecase.connection.ReadDeviceInfoUseCase;
import com.velmevo.configurator.domain.usecase.connection.ReconnectAfterLinkLoss;
import com.velmevo.configurator.domain.usecase.connection.ReconnectAttempt;
import com.velmevo.configurator.domain.usecase.contract.BuildHandshake;
import com.velmevo.configurator.domain.usecase.contract.DispatchContractCall;
import com.velmevo.configurator.domain.usecase.contract.handler.AuthChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.CfgDataChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.ChatChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.CompilerChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.DevSpecChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.DeviceChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.DiagnosticChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.DialogChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.EsimChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.FirmwareChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.I18nChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.IpcChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.LbsChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.LoggerChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.PlatformChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.ProjectChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.ScriptChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.SettingsChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.SlotsChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.StorageChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.TelemetryChannelHandler;
import com.velmevo.configurator.domain.usecase.contract.handler.UiChannelHandler;
import com.velmevo.configurator.domain.usecase.deviceSpecs.CheckRequirementsUseCase;
import com.velmevo.configurator.domain.usecase.deviceSpecs.CheckUserSpecAccessUseCase;
import com.velmevo.configurator.domain.usecase.deviceSpecs.CreateDevSpecHandleUseCase;
import com.velmevo.configurator.domain.usecase.diagnostic.StartDiagnosticSessionUseCase;
import com.velmevo.configurator.domain.usecase.diagnostic.StopDiagnosticSessionUseCase;
import com.velmevo.configurator.domain.usecase.feedback.FlushFeedbackQueue;
import com.velmevo.configurator.domain.usecase.feedback.LoadFeedbackThread;
import com.velmevo.configurator.domain.usecase.feedback.PostFeedbackReply;
import com.velmevo.configurator.domain.usecase.feedback.SubmitFeedback;
import com.velmevo.configurator.domain.usecase.firmware.BuildBootloaderResponse;
import com.velmevo.configurator.domain.usecase.firmware.ParseBootloaderRequest;
import com.velmevo.configurator.domain.usecase.firmware.ParseFirmwareHeader;
import com.velmevo.configurator.domain.usecase.firmware.ParseFirmwareVersions;
import com.velmevo.configurator.domain.usecase.firmware.UploadFirmware;
import com.velmevo.configurator.domain.usecase.permissions.RequestPermissionUseCase;
import com.velmevo.configurator.domain.usecase.plugin.BuildNavEntries;
import com.velmevo.configurator.domain.usecase.plugin.ObserveConnectionTransport;
import com.velmevo.configurator.domain.usecase.plugin.ObserveDeviceFamily;
import com.velmevo.configurator.domain.usecase.plugin.ResolveSlots;
import com.velmevo.configurator.domain.usecase.receivers.StartBluetoothMonitorUseCase;
import com.velmevo.configurator.domain.usecase.receivers.StartUsbMonitorUseCase;
import com.velmevo.configurator.domain.usecase.receivers.StopUsbMonitorUseCase;
import com.velmevo.configurator.domain.usecase.remote.ReadRemoteDeviceInfo;
import com.velmevo.configurator.domain.usecase.remote.RenameRemoteDevice;
import com.velmevo.configurator.domain.usecase.script.BuildScriptPacket;
import com.velmevo.configurator.domain.usecase.script.ParseScriptList;
import com.velmevo.configurator.domain.usecase.script.UploadScript;
import com.velmevo.configurator.domain.usecase.shell.ObserveDeviceStatus;
import com.velmevo.configurator.domain.usecase.statusPage.ObserveStatusValuesUseCase;
import com.velmevo.configurator.domain.usecase.xml.FilterXmlElementsUseCase;
import com.velmevo.configurator.domain.usecase.xml.LoadAndFilterXmlConfigUseCase;
import com.velmevo.configurator.domain.usecase.xml.LoadXmlConfigUseCase;
import com.velmevo.configurator.plugin.AndroidFileDialogs;
import com.velmevo.configurator.plugin.PluginViewRegistry;
import com.velmevo.configurator.presentation.MainActivity;
import com.velmevo.configurator.presentation.MainActivity_MembersInjector;
import com.velmevo.configurator.ui.AndroidUiMessages;
import com.velmevo.configurator.vms.AppSettingsViewModel;
import com.velmevo.configurator.vms.AppSettingsViewModel_HiltModules;
import com.velmevo.configurator.vms.AppSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.AppSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.AuthViewModel;
import com.velmevo.configurator.vms.AuthViewModel_HiltModules;
import com.velmevo.configurator.vms.AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.BleScanViewModel;
import com.velmevo.configurator.vms.BleScanViewModel_HiltModules;
import com.velmevo.configurator.vms.BleScanViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.BleScanViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.ChatPaneViewModel;
import com.velmevo.configurator.vms.ChatPaneViewModel_HiltModules;
import com.velmevo.configurator.vms.ChatPaneViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.ChatPaneViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.ChatViewModel;
import com.velmevo.configurator.vms.ChatViewModel_HiltModules;
import com.velmevo.configurator.vms.ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.ConnectionViewModel;
import com.velmevo.configurator.vms.ConnectionViewModel_HiltModules;
import com.velmevo.configurator.vms.ConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.ConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.DeviceViewModel;
import com.velmevo.configurator.vms.DeviceViewModel_HiltModules;
import com.velmevo.configurator.vms.DeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.DeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.FeedbackViewModel;
import com.velmevo.configurator.vms.FeedbackViewModel_HiltModules;
import com.velmevo.configurator.vms.FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.MyFeedbackViewModel;
import com.velmevo.configurator.vms.MyFeedbackViewModel_HiltModules;
import com.velmevo.configurator.vms.MyFeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.MyFeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.NotificationViewModel;
import com.velmevo.configurator.vms.NotificationViewModel_HiltModules;
import com.velmevo.configurator.vms.NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.PluginNavigationViewModel;
import com.velmevo.configurator.vms.PluginNavigationViewModel_HiltModules;
import com.velmevo.configurator.vms.PluginNavigationViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.PluginNavigationViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.RemoteDeviceViewModel;
import com.velmevo.configurator.vms.RemoteDeviceViewModel_HiltModules;
import com.velmevo.configurator.vms.RemoteDeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.RemoteDeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.velmevo.configurator.vms.RemoteFleetViewModel;
import com.velmevo.configurator.vms.RemoteFleetViewModel_HiltModules;
import com.velmevo.configurator.vms.RemoteFleetViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.velmevo.configurator.vms.RemoteFleetViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.google.gson.Gson;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SetBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kotlinx.coroutines.CoroutineScope;

/**
 * Outer holder whose only public entry is builder(). The private constructor means the outer class
 * is never instantiated. All state lives in SingletonCImpl and the nested component classes it
 * creates on request.
 */
public final class DaggerApp_HiltComponents_SingletonC {
  private DaggerApp_HiltComponents_SingletonC() {
  }

  /**
   * Each call returns a new, empty Builder. Nothing is shared between builders, so two builders
   * that are each built produce two independent graphs, each with its own set of cached
   * singletons.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * The only input the graph needs from outside. The SwitchingProvider cases read it to obtain
     * the application Context and Application, which most platform-facing factories below take as
     * their first argument.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // checkNotNull throws NullPointerException here, at the setter. A null module therefore
      // fails at the call site instead of surfacing later inside some provider that first tries to
      // read the Context.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public App_HiltComponents.SingletonC build() {
      // checkBuilderRequirement throws IllegalStateException when the setter was never called.
      // Calling build() twice on the same Builder yields two separate SingletonCImpl instances
      // that do not share any cached objects.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Root component for the application lifetime. It owns every provider field, the unscoped helper
   * methods that assemble per-call objects, and the App member injection. Child components receive
   * this instance and call its fields and helpers directly, so whatever is cached here is the
   * single instance seen by every activity, view model and service.
   */
  private static final class SingletonCImpl extends App_HiltComponents.SingletonC {
    private final ApplicationContextModule applicationContextModule;

    /**
     * Self-reference handed to every SwitchingProvider and child builder. They read provider
     * fields and call helper methods through it at get() time, not at construction time.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * The provider fields are non-final and package-visible because the initialize methods assign
     * them after the constructor has started. Nested providers and child components read them
     * through singletonCImpl. Most of them hold a DoubleCheck wrapper, so their first get() builds
     * the object and every later get() returns that same object.
     */
    Provider<KeycloakConfig> provideKeycloakConfigProvider;

    Provider<Gson> provideGsonProvider;

    Provider<CoroutineScope> provideAppScopeProvider;

    Provider<FileLogSink> provideFileLogSinkProvider;

    Provider<AuthProvider> provideAuthProvider;

    Provider<TokenStorage> provideTokenStorageProvider;

    Provider<AuthSession> provideAuthSessionProvider;

    Provider<TimeSource> provideTimeSourceProvider;

    Provider<FeedbackApi> provideFeedbackApiProvider;

    Provider<FeedbackQueue> provideFeedbackQueueProvider;

    Provider<FlushFeedbackQueue> flushFeedbackQueueProvider;

    Provider<ForegroundActivities> foregroundActivitiesProvider;

    Provider<TransportRepository> provideUsbTransportProvider;

    Provider<TransportRepository> provideBleTransportProvider;

    Provider<CommandTransportRepository> provideUsbCommandTransportProvider;

    Provider<CommandTransportRepository> provideBleCommandTransportProvider;

    Provider<CommandQueueRepository> provideUsbCommandQueueProvider;

    Provider<CommandQueueRepository> provideBleCommandQueueProvider;

    Provider<RemoteApi> provideRemoteApiProvider;

    Provider<RemoteCommandStream> provideRemoteCommandStreamProvider;

    Provider<RemoteCommandChannel> provideRemoteCommandChannelProvider;

    Provider<TransportRepository> provideRemoteTransportProvider;

    Provider<CommandTransportRepository> provideRemoteCommandTransportProvider;

    Provider<CommandQueueRepository> provideRemoteCommandQueueProvider;

    Provider<TransportRepository> provideTcpTransportProvider;

    Provider<CommandTransportRepository> provideTcpCommandTransportProvider;

    Provider<CommandQueueRepository> provideTcpCommandQueueProvider;

    Provider<TransportFactory> provideTransportFactoryProvider;

    /**
     * The implementation-typed provider is a bare SwitchingProvider. On its own it would build a
     * new ConnectionManagerImpl on each get(). Only the interface-typed wrapper in the next field
     * caches, and every consumer in this component reads that wrapper.
     */
    Provider<ConnectionManagerImpl> connectionManagerImplProvider;

    Provider<ConnectionManagerRepository> bindConnectionManagerRepositoryProvider;

    Provider<AppStateRepositoryImpl> appStateRepositoryImplProvider;

    Provider<AppStateRepository> bindAppStateRepositoryProvider;

    Provider<XmlFileScannerRepository> provideXmlFileScannerProvider;

    Provider<AssetManagerDataSourceRepository> provideAssetManagerDataSourceProvider;

    Provider<XmlParserDataSourceImpl> xmlParserDataSourceImplProvider;

    Provider<XmlParserDataSourceRepository> bindXmlParserDataSourceRepositoryProvider;

    Provider<DevSpecNativeDataSourceImpl> devSpecNativeDataSourceImplProvider;

    Provider<DevSpecNativeDataSourceRepository> bindDevSpecNativeDataSourceProvider;

    Provider<BleAdvertiseParserImpl> bleAdvertiseParserImplProvider;

    Provider<BleAdvertiseParserRepository> bindBleAdvertiseParserProvider;

    Provider<BleScanRepository> provideBleScanRepositoryProvider;

    Provider<ConnectAndInitDeviceUseCase> connectAndInitDeviceUseCaseProvider;

    /**
     * Device passwords, host notifications and reconnect logic are singletons.
     * ReconnectAfterLinkLoss and ConnectionViewModel therefore receive the same
     * DevicePasswordStorage and HostNotificationsImpl instances.
     */
    Provider<DevicePasswordStorage> provideDevicePasswordStorageProvider;

    Provider<HostNotificationsImpl> hostNotificationsImplProvider;

    Provider<ReconnectAfterLinkLoss> reconnectAfterLinkLossProvider;

    Provider<PluginContainerStoreImpl> pluginContainerStoreImplProvider;

    Provider<PluginViewImpl> pluginViewImplProvider;

    Provider<PluginViewRepository> bindPluginViewRepositoryProvider;

    Provider<PluginViewRegistry> pluginViewRegistryProvider;

    Provider<AndroidFileDialogs> androidFileDialogsProvider;

    Provider<SettingsStorage> provideSettingsStorageProvider;

    Provider<AppSettingsImpl> appSettingsImplProvider;

    Provider<AppSettingsRepository> bindAppSettingsRepositoryProvider;

    Provider<AppLocaleRepository> provideAppLocaleRepositoryProvider;

    Provider<PermissionsCheckerRepository> providePermissionsCheckerProvider;

    Provider<BluetoothMonitorRepository> provideBluetoothMonitorProvider;

    Provider<ChatPaneWidth> provideChatPaneWidthProvider;

    Provider<ChatStore> provideChatStoreProvider;

    Provider<EnsureChatModel> provideEnsureChatModelProvider;

    Provider<LlmCatalog> provideLlmCatalogProvider;

    Provider<ProxyEndpoint> provideProxyEndpointProvider;

    Provider<BuildSystemPrompt> provideSystemPromptProvider;

    Provider<DeviceState> provideDeviceStateProvider;

    Provider<LlmStream> provideLlmStreamProvider;

    Provider<DevSpecPluginBridgeRepository> provideDevSpecPluginBridgeProvider;

    Provider<PluginBridgeImpl> pluginBridgeImplProvider;

    Provider<PluginBridgeRepository> bindPluginBridgeRepositoryProvider;

    Provider<DeviceCommands> provideDeviceCommandsProvider;

    Provider<DiagnosticServiceImpl> diagnosticServiceImplProvider;

    Provider<DiagnosticServiceRepository> bindDiagnosticServiceRepositoryProvider;

    Provider<Diagnostics> provideDiagnosticsProvider;

    /**
     * Holds the CommandCatalogChannelHandler (id 67). The field below with the suffix 2 holds the
     * CommandCatalog port (id 65). The two names differ only by that suffix, so check the declared
     * type before wiring a new consumer.
     */
    Provider<CommandCatalogChannelHandler> provideCommandCatalogProvider;

    Provider<CommandCatalogSource> provideCommandCatalogSourceProvider;

    Provider<CommandCatalog> provideCommandCatalogProvider2;

    /**
     * One AtomicLong shared by SendChatMessage (id 50) and the host tool list (id 59). Because it
     * is cached, a turn count advanced on one side is read by the other. A second instance would
     * split that counter in two.
     */
    Provider<AtomicLong> provideTurnCounterProvider;

    Provider<List<HostTool>> provideHostToolsProvider;

    Provider<AvailableTools> provideAvailableToolsProvider;

    Provider<ToolArgsParser> provideToolArgsParserProvider;

    Provider<ChatCircuitBreaker> provideCircuitBreakerProvider;

    Provider<SendChatMessage> provideSendChatMessageProvider;

    Provider<ChatImages> provideChatImagesProvider;

    Provider<ImageAttachments> provideImageAttachmentsProvider;

    Provider<VoiceRecorder> provideVoiceRecorderProvider;

    Provider<AudioTranscriber> provideAudioTranscriberProvider;

    Provider<ChatRatings> provideChatRatingsProvider;

    Provider<UsbMonitorRepository> provideUsbMonitorProvider;

    Provider<DeviceFilterRepository> provideDeviceFilterProvider;

    Provider<AndroidUiMessages> androidUiMessagesProvider;

    Provider<LastDeviceStorage> provideLastDeviceStorageProvider;

    Provider<UsbDevices> provideUsbDevicesProvider;

    Provider<ContractRegistry> provideContractRegistryProvider;

    /**
     * Two fields of the same ChannelHandler type, told apart only by their ids: 84 for the
     * command-catalog handler and 85 for the shell handler. Swapping them compiles but routes the
     * "commandCatalog" and "shell" channels to the wrong handler.
     */
    Provider<ChannelHandler> provideCommandCatalogHandlerProvider;

    Provider<ChannelHandler> provideShellHandlerProvider;

    Provider<DeviceSpecCatalog> provideDeviceSpecCatalogProvider;

    Provider<PluginStorageRepository> providePluginStorageProvider;

    Provider<CommandTranslations> provideCommandTranslationsProvider;

    Provider<LbsApi> provideLbsApiProvider;

    Provider<PluginUiStateImpl> pluginUiStateImplProvider;

    Provider<FirmwareCatalog> provideFirmwareCatalogProvider;

    Provider<FirmwareStore> provideFirmwareStoreProvider;

    Provider<BootloaderChannel> provideBootloaderChannelProvider;

    Provider<FirmwareEventBridgeImpl> firmwareEventBridgeImplProvider;

    Provider<SlotsChannelHandler> slotsChannelHandlerProvider;

    Provider<CfgDataEventBridgeImpl> cfgDataEventBridgeImplProvider;

    Provider<CfgDataProgressSink> provideCfgDataProgressSinkProvider;

    Provider<DownloadCfgData> downloadCfgDataProvider;

    Provider<ScriptEventBridgeImpl> scriptEventBridgeImplProvider;

    /**
     * Eight cached event bridges of one interface type, ids 100 to 107. setOfEventBridgeRepository
     * collects them for the plugin dispatcher and the start and stop use cases.
     */
    Provider<EventBridgeRepository> provideDeviceEventBridgeProvider;

    Provider<EventBridgeRepository> provideCommandCatalogEventBridgeProvider;

    Provider<EventBridgeRepository> provideDiagnosticEventBridgeProvider;

    Provider<EventBridgeRepository> provideFirmwareEventBridgeProvider;

    Provider<EventBridgeRepository> provideScriptEventBridgeProvider;

    Provider<EventBridgeRepository> provideSettingsEventBridgeProvider;

    Provider<EventBridgeRepository> provideCfgDataEventBridgeProvider;

    Provider<EventBridgeRepository> provideAuthEventBridgeProvider;

    Provider<PluginContainerManagerRepository> providePluginContainerManagerRepositoryProvider;

    Provider<FeedbackDiagnostics> provideFeedbackDiagnosticsProvider;

    Provider<FeedbackSeenStore> provideFeedbackSeenStoreProvider;

    Provider<PluginManifestRepository> providePluginManifestRepositoryProvider;

    Provider<PluginsConfigSource> providePluginsConfigSourceProvider;

    /**
     * Runs the five initialize methods in a fixed sequence, and every provider field is assigned
     * before the constructor returns. No service object is built here; the first real construction
     * happens on the first get() or on injectApp. Adding a binding means assigning its field in
     * one of these methods before any caller can reach it.
     */
    SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);
      initialize3(applicationContextModuleParam);
      initialize4(applicationContextModuleParam);
      initialize5(applicationContextModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // DoubleCheck.provider memoises the SwitchingProvider. The second argument is the id that
      // get() switches on, for example 1 selects the KeycloakConfig factory call. Assignment order
      // here does not follow id or dependency order (id 4 is assigned before id 3) because
      // providers resolve their dependencies through singletonCImpl fields only when get() runs.
      this.provideKeycloakConfigProvider = DoubleCheck.provider(new SwitchingProvider<KeycloakConfig>(singletonCImpl, 1));
      this.provideGsonProvider = DoubleCheck.provider(new SwitchingProvider<Gson>(singletonCImpl, 2));
      this.provideAppScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 4));
      this.provideFileLogSinkProvider = DoubleCheck.provider(new SwitchingProvider<FileLogSink>(singletonCImpl, 3));
      this.provideAuthProvider = DoubleCheck.provider(new SwitchingProvider<AuthProvider>(singletonCImpl, 0));
      this.provideTokenStorageProvider = DoubleCheck.provider(new SwitchingProvider<TokenStorage>(singletonCImpl, 5));
      this.provideAuthSessionProvider = DoubleCheck.provider(new SwitchingProvider<AuthSession>(singletonCImpl, 6));
      this.provideTimeSourceProvider = DoubleCheck.provider(new SwitchingProvider<TimeSource>(singletonCImpl, 7));
      this.provideFeedbackApiProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackApi>(singletonCImpl, 9));
      this.provideFeedbackQueueProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackQueue>(singletonCImpl, 10));
      // FlushFeedbackQueue (id 8) is cached, so the Lazy handed to the App and any later caller
      // share one queue flusher. Its FeedbackApi (9) and FeedbackQueue (10) are built only when it
      // is first requested.
      this.flushFeedbackQueueProvider = DoubleCheck.provider(new SwitchingProvider<FlushFeedbackQueue>(singletonCImpl, 8));
      this.foregroundActivitiesProvider = DoubleCheck.provider(new SwitchingProvider<ForegroundActivities>(singletonCImpl, 15));
      // Each transport family follows the same pattern: a transport, a command transport built on
      // it, and a command queue built on that. Each of the three is cached, so the command
      // transport and TransportFactory see the same transport object.
      this.provideUsbTransportProvider = DoubleCheck.provider(new SwitchingProvider<TransportRepository>(singletonCImpl, 14));
      this.provideBleTransportProvider = DoubleCheck.provider(new SwitchingProvider<TransportRepository>(singletonCImpl, 16));
      this.provideUsbCommandTransportProvider = DoubleCheck.provider(new SwitchingProvider<CommandTransportRepository>(singletonCImpl, 17));
      this.provideBleCommandTransportProvider = DoubleCheck.provider(new SwitchingProvider<CommandTransportRepository>(singletonCImpl, 18));
      this.provideUsbCommandQueueProvider = DoubleCheck.provider(new SwitchingProvider<CommandQueueRepository>(singletonCImpl, 19));
      this.provideBleCommandQueueProvider = DoubleCheck.provider(new SwitchingProvider<CommandQueueRepository>(singletonCImpl, 20));
      this.provideRemoteApiProvider = DoubleCheck.provider(new SwitchingProvider<RemoteApi>(singletonCImpl, 23));
      this.provideRemoteCommandStreamProvider = DoubleCheck.provider(new SwitchingProvider<RemoteCommandStream>(singletonCImpl, 24));
      // RemoteCommandChannel (id 22) is assigned before the remote transport (id 21) that wraps
      // it. It is also read by the remote command transport (id 25), so both remote layers talk
      // through one cached channel.
      this.provideRemoteCommandChannelProvider = DoubleCheck.provider(new SwitchingProvider<RemoteCommandChannel>(singletonCImpl, 22));
      this.provideRemoteTransportProvider = DoubleCheck.provider(new SwitchingProvider<TransportRepository>(singletonCImpl, 21));
      this.provideRemoteCommandTransportProvider = DoubleCheck.provider(new SwitchingProvider<CommandTransportRepository>(singletonCImpl, 25));
      this.provideRemoteCommandQueueProvider = DoubleCheck.provider(new SwitchingProvider<CommandQueueRepository>(singletonCImpl, 26));
      this.provideTcpTransportProvider = DoubleCheck.provider(new SwitchingProvider<TransportRepository>(singletonCImpl, 27));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.provideTcpCommandTransportProvider = DoubleCheck.provider(new SwitchingProvider<CommandTransportRepository>(singletonCImpl, 28));
      this.provideTcpCommandQueueProvider = DoubleCheck.provider(new SwitchingProvider<CommandQueueRepository>(singletonCImpl, 29));
      this.provideTransportFactoryProvider = DoubleCheck.provider(new SwitchingProvider<TransportFactory>(singletonCImpl, 13));
      // The implementation provider is cast to the raw Provider type so that DoubleCheck can
      // expose it under the ConnectionManagerRepository type. The same impl-then-bind pairing
      // recurs below for app state, XML parsing, device specs, BLE advertisement parsing, plugin
      // views, settings, plugin bridge and diagnostics.
      this.connectionManagerImplProvider = new SwitchingProvider<ConnectionManagerImpl>(singletonCImpl, 12);
      this.bindConnectionManagerRepositoryProvider = DoubleCheck.provider((Provider) connectionManagerImplProvider);
      this.appStateRepositoryImplProvider = new SwitchingProvider<AppStateRepositoryImpl>(singletonCImpl, 31);
      this.bindAppStateRepositoryProvider = DoubleCheck.provider((Provider) appStateRepositoryImplProvider);
      this.provideXmlFileScannerProvider = DoubleCheck.provider(new SwitchingProvider<XmlFileScannerRepository>(singletonCImpl, 32));
      this.provideAssetManagerDataSourceProvider = DoubleCheck.provider(new SwitchingProvider<AssetManagerDataSourceRepository>(singletonCImpl, 34));
      this.xmlParserDataSourceImplProvider = new SwitchingProvider<XmlParserDataSourceImpl>(singletonCImpl, 33);
      this.bindXmlParserDataSourceRepositoryProvider = DoubleCheck.provider((Provider) xmlParserDataSourceImplProvider);
      this.devSpecNativeDataSourceImplProvider = new SwitchingProvider<DevSpecNativeDataSourceImpl>(singletonCImpl, 35);
      this.bindDevSpecNativeDataSourceProvider = DoubleCheck.provider((Provider) devSpecNativeDataSourceImplProvider);
      this.bleAdvertiseParserImplProvider = new SwitchingProvider<BleAdvertiseParserImpl>(singletonCImpl, 37);
      this.bindBleAdvertiseParserProvider = DoubleCheck.provider((Provider) bleAdvertiseParserImplProvider);
      this.provideBleScanRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BleScanRepository>(singletonCImpl, 36));
      // Left without DoubleCheck, so every get() builds a new ConnectAndInitDeviceUseCase with
      // fresh helper objects over the cached repositories. ConnectionViewModel takes a new one per
      // view model, while reconnectAttempt holds its own Lazy instance.
      this.connectAndInitDeviceUseCaseProvider = new SwitchingProvider<ConnectAndInitDeviceUseCase>(singletonCImpl, 30);
      this.provideDevicePasswordStorageProvider = DoubleCheck.provider(new SwitchingProvider<DevicePasswordStorage>(singletonCImpl, 38));
      this.hostNotificationsImplProvider = DoubleCheck.provider(new SwitchingProvider<HostNotificationsImpl>(singletonCImpl, 39));
      // ReconnectAfterLinkLoss is cached. The App, ConnectionViewModel and ObserveDeviceStatus all
      // hold this one instance.
      this.reconnectAfterLinkLossProvider = DoubleCheck.provider(new SwitchingProvider<ReconnectAfterLinkLoss>(singletonCImpl, 11));
      this.pluginContainerStoreImplProvider = DoubleCheck.provider(new SwitchingProvider<PluginContainerStoreImpl>(singletonCImpl, 42));
      // Plugin views form a chain. PluginViewRegistry (40) wraps the cached PluginViewRepository,
      // which wraps PluginViewImpl (41), which wraps PluginContainerStoreImpl (42). That same
      // store is later passed to the plugin container manager (82), so views and containers share
      // one store.
      this.pluginViewImplProvider = new SwitchingProvider<PluginViewImpl>(singletonCImpl, 41);
      this.bindPluginViewRepositoryProvider = DoubleCheck.provider((Provider) pluginViewImplProvider);
      this.pluginViewRegistryProvider = DoubleCheck.provider(new SwitchingProvider<PluginViewRegistry>(singletonCImpl, 40));
      this.androidFileDialogsProvider = DoubleCheck.provider(new SwitchingProvider<AndroidFileDialogs>(singletonCImpl, 43));
    }

    @SuppressWarnings("unchecked")
    private void initialize3(final ApplicationContextModule applicationContextModuleParam) {
      // SettingsStorage (45) backs AppSettingsImpl (44). The interface binding is the cached one,
      // and it is shared by the settings use cases, SettingsChannelHandler and the settings event
      // bridge (105).
      this.provideSettingsStorageProvider = DoubleCheck.provider(new SwitchingProvider<SettingsStorage>(singletonCImpl, 45));
      this.appSettingsImplProvider = new SwitchingProvider<AppSettingsImpl>(singletonCImpl, 44);
      this.bindAppSettingsRepositoryProvider = DoubleCheck.provider((Provider) appSettingsImplProvider);
      this.provideAppLocaleRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<AppLocaleRepository>(singletonCImpl, 46));
      this.providePermissionsCheckerProvider = DoubleCheck.provider(new SwitchingProvider<PermissionsCheckerRepository>(singletonCImpl, 47));
      this.provideBluetoothMonitorProvider = DoubleCheck.provider(new SwitchingProvider<BluetoothMonitorRepository>(singletonCImpl, 48));
      this.provideChatPaneWidthProvider = DoubleCheck.provider(new SwitchingProvider<ChatPaneWidth>(singletonCImpl, 49));
      this.provideChatStoreProvider = DoubleCheck.provider(new SwitchingProvider<ChatStore>(singletonCImpl, 51));
      // The chat providers depend on one another: LlmCatalog (53) needs ProxyEndpoint (54), and
      // EnsureChatModel (52) needs ChatStore (51) and LlmCatalog. Because resolution is deferred
      // to get(), the order of these assignments is free.
      this.provideProxyEndpointProvider = DoubleCheck.provider(new SwitchingProvider<ProxyEndpoint>(singletonCImpl, 54));
      this.provideLlmCatalogProvider = DoubleCheck.provider(new SwitchingProvider<LlmCatalog>(singletonCImpl, 53));
      this.provideEnsureChatModelProvider = DoubleCheck.provider(new SwitchingProvider<EnsureChatModel>(singletonCImpl, 52));
      this.provideSystemPromptProvider = DoubleCheck.provider(new SwitchingProvider<BuildSystemPrompt>(singletonCImpl, 55));
      this.provideDeviceStateProvider = DoubleCheck.provider(new SwitchingProvider<DeviceState>(singletonCImpl, 56));
      this.provideLlmStreamProvider = DoubleCheck.provider(new SwitchingProvider<LlmStream>(singletonCImpl, 57));
      this.provideDevSpecPluginBridgeProvider = DoubleCheck.provider(new SwitchingProvider<DevSpecPluginBridgeRepository>(singletonCImpl, 62));
      this.pluginBridgeImplProvider = new SwitchingProvider<PluginBridgeImpl>(singletonCImpl, 61);
      this.bindPluginBridgeRepositoryProvider = DoubleCheck.provider((Provider) pluginBridgeImplProvider);
      this.provideDeviceCommandsProvider = DoubleCheck.provider(new SwitchingProvider<DeviceCommands>(singletonCImpl, 60));
      this.diagnosticServiceImplProvider = new SwitchingProvider<DiagnosticServiceImpl>(singletonCImpl, 64);
      this.bindDiagnosticServiceRepositoryProvider = DoubleCheck.provider((Provider) diagnosticServiceImplProvider);
      this.provideDiagnosticsProvider = DoubleCheck.provider(new SwitchingProvider<Diagnostics>(singletonCImpl, 63));
      // These three fields form one chain. The catalog channel handler (67) feeds
      // CommandCatalogSource (66), which feeds CommandCatalog (65). The handler also backs the
      // "commandCatalog" ChannelHandler (84), so one cached object sits under all four bindings.
      this.provideCommandCatalogProvider = DoubleCheck.provider(new SwitchingProvider<CommandCatalogChannelHandler>(singletonCImpl, 67));
      this.provideCommandCatalogSourceProvider = DoubleCheck.provider(new SwitchingProvider<CommandCatalogSource>(singletonCImpl, 66));
      this.provideCommandCatalogProvider2 = DoubleCheck.provider(new SwitchingProvider<CommandCatalog>(singletonCImpl, 65));
      this.provideTurnCounterProvider = DoubleCheck.provider(new SwitchingProvider<AtomicLong>(singletonCImpl, 68));
    }

    @SuppressWarnings("unchecked")
    private void initialize4(final ApplicationContextModule applicationContextModuleParam) {
      // Host tools (59) are assigned before AvailableTools (58), which consumes them.
      // SendChatMessage (50) in turn consumes AvailableTools, so the whole chat tool graph is
      // created together on the first get() of SendChatMessage.
      this.provideHostToolsProvider = DoubleCheck.provider(new SwitchingProvider<List<HostTool>>(singletonCImpl, 59));
      this.provideAvailableToolsProvider = DoubleCheck.provider(new SwitchingProvider<AvailableTools>(singletonCImpl, 58));
      this.provideToolArgsParserProvider = DoubleCheck.provider(new SwitchingProvider<ToolArgsParser>(singletonCImpl, 69));
      this.provideCircuitBreakerProvider = DoubleCheck.provider(new SwitchingProvider<ChatCircuitBreaker>(singletonCImpl, 70));
      this.provideSendChatMessageProvider = DoubleCheck.provider(new SwitchingProvider<SendChatMessage>(singletonCImpl, 50));
      this.provideImageAttachmentsProvider = DoubleCheck.provider(new SwitchingProvider<ImageAttachments>(singletonCImpl, 72));
      this.provideChatImagesProvider = DoubleCheck.provider(new SwitchingProvider<ChatImages>(singletonCImpl, 71));
      this.provideVoiceRecorderProvider = DoubleCheck.provider(new SwitchingProvider<VoiceRecorder>(singletonCImpl, 73));
      this.provideAudioTranscriberProvider = DoubleCheck.provider(new SwitchingProvider<AudioTranscriber>(singletonCImpl, 74));
      this.provideChatRatingsProvider = DoubleCheck.provider(new SwitchingProvider<ChatRatings>(singletonCImpl, 75));
      this.provideDeviceFilterProvider = DoubleCheck.provider(new SwitchingProvider<DeviceFilterRepository>(singletonCImpl, 77));
      // UsbMonitor (76) reads the cached DeviceFilter (77). UsbDevices (80) also reads both of
      // them, so the monitor that StartUsbMonitorUseCase starts is the one UsbDevices observes.
      this.provideUsbMonitorProvider = DoubleCheck.provider(new SwitchingProvider<UsbMonitorRepository>(singletonCImpl, 76));
      this.androidUiMessagesProvider = DoubleCheck.provider(new SwitchingProvider<AndroidUiMessages>(singletonCImpl, 78));
      this.provideLastDeviceStorageProvider = DoubleCheck.provider(new SwitchingProvider<LastDeviceStorage>(singletonCImpl, 79));
      this.provideUsbDevicesProvider = DoubleCheck.provider(new SwitchingProvider<UsbDevices>(singletonCImpl, 80));
      this.provideContractRegistryProvider = DoubleCheck.provider(new SwitchingProvider<ContractRegistry>(singletonCImpl, 83));
      this.provideCommandCatalogHandlerProvider = DoubleCheck.provider(new SwitchingProvider<ChannelHandler>(singletonCImpl, 84));
      this.provideShellHandlerProvider = DoubleCheck.provider(new SwitchingProvider<ChannelHandler>(singletonCImpl, 85));
      this.provideDeviceSpecCatalogProvider = DoubleCheck.provider(new SwitchingProvider<DeviceSpecCatalog>(singletonCImpl, 86));
      this.providePluginStorageProvider = DoubleCheck.provider(new SwitchingProvider<PluginStorageRepository>(singletonCImpl, 87));
      this.provideCommandTranslationsProvider = DoubleCheck.provider(new SwitchingProvider<CommandTranslations>(singletonCImpl, 88));
      this.provideLbsApiProvider = DoubleCheck.provider(new SwitchingProvider<LbsApi>(singletonCImpl, 89));
      this.pluginUiStateImplProvider = DoubleCheck.provider(new SwitchingProvider<PluginUiStateImpl>(singletonCImpl, 90));
      this.provideFirmwareCatalogProvider = DoubleCheck.provider(new SwitchingProvider<FirmwareCatalog>(singletonCImpl, 91));
      this.provideFirmwareStoreProvider = DoubleCheck.provider(new SwitchingProvider<FirmwareStore>(singletonCImpl, 92));
    }

    @SuppressWarnings("unchecked")
    private void initialize5(final ApplicationContextModule applicationContextModuleParam) {
      // BootloaderChannel (93) and the firmware event bridge implementation (94) are cached.
      // UploadFirmware, FirmwareChannelHandler and the firmware EventBridgeRepository (103)
      // therefore share them.
      this.provideBootloaderChannelProvider = DoubleCheck.provider(new SwitchingProvider<BootloaderChannel>(singletonCImpl, 93));
      this.firmwareEventBridgeImplProvider = DoubleCheck.provider(new SwitchingProvider<FirmwareEventBridgeImpl>(singletonCImpl, 94));
      this.slotsChannelHandlerProvider = DoubleCheck.provider(new SwitchingProvider<SlotsChannelHandler>(singletonCImpl, 95));
      // CfgDataEventBridgeImpl (98) is cached and reused by the progress sink (97) and the cfgdata
      // EventBridgeRepository (106). Progress reported by DownloadCfgData (96) therefore reaches
      // the same bridge object that the plugin dispatcher registers.
      this.cfgDataEventBridgeImplProvider = DoubleCheck.provider(new SwitchingProvider<CfgDataEventBridgeImpl>(singletonCImpl, 98));
      this.provideCfgDataProgressSinkProvider = DoubleCheck.provider(new SwitchingProvider<CfgDataProgressSink>(singletonCImpl, 97));
      this.downloadCfgDataProvider = DoubleCheck.provider(new SwitchingProvider<DownloadCfgData>(singletonCImpl, 96));
      this.scriptEventBridgeImplProvider = DoubleCheck.provider(new SwitchingProvider<ScriptEventBridgeImpl>(singletonCImpl, 99));
      this.provideDeviceEventBridgeProvider = DoubleCheck.provider(new SwitchingProvider<EventBridgeRepository>(singletonCImpl, 100));
      this.provideCommandCatalogEventBridgeProvider = DoubleCheck.provider(new SwitchingProvider<EventBridgeRepository>(singletonCImpl, 101));
      this.provideDiagnosticEventBridgeProvider = DoubleCheck.provider(new SwitchingProvider<EventBridgeRepository>(singletonCImpl, 102));
      this.provideFirmwareEventBridgeProvider = DoubleCheck.provider(new SwitchingProvider<EventBridgeRepository>(singletonCImpl, 103));
      this.provideScriptEventBridgeProvider = DoubleCheck.provider(new SwitchingProvider<EventBridgeRepository>(singletonCImpl, 104));
      this.provideSettingsEventBridgeProvider = DoubleCheck.provider(new SwitchingProvider<EventBridgeRepository>(singletonCImpl, 105));
      this.provideCfgDataEventBridgeProvider = DoubleCheck.provider(new SwitchingProvider<EventBridgeRepository>(singletonCImpl, 106));
      this.provideAuthEventBridgeProvider = DoubleCheck.provider(new SwitchingProvider<EventBridgeRepository>(singletonCImpl, 107));
      // The plugin container manager (82) is cached. The first get(), from a plugin use case or
      // from FeedbackDiagnostics (81), builds the contract dispatcher, the handshake builder and
      // all 24 channel handlers they hold.
      this.providePluginContainerManagerRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PluginContainerManagerRepository>(singletonCImpl, 82));
      this.provideFeedbackDiagnosticsProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackDiagnostics>(singletonCImpl, 81));
      this.provideFeedbackSeenStoreProvider = DoubleCheck.provider(new SwitchingProvider<FeedbackSeenStore>(singletonCImpl, 108));
      this.providePluginManifestRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<PluginManifestRepository>(singletonCImpl, 109));
      this.providePluginsConfigSourceProvider = DoubleCheck.provider(new SwitchingProvider<PluginsConfigSource>(singletonCImpl, 110));
    }

    @Override
    public void injectApp(App app) {
      // Member injection for the App delegates to injectApp2, which fills fields in a fixed order.
      injectApp2(app);
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so no value is contributed for this Hilt option and the library
      // falls back to its default.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Each call returns a new builder bound to this root. The ActivityRetainedCImpl it builds
      // shares every cached singleton here.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      // Service components get a new builder per call, bound to the same root.
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Builds a new LoggerImpl on every call. All of them write through the one cached FileLogSink
     * (id 3), so constructing one is cheap, but identity comparisons between loggers never match.
     */
    LoggerImpl loggerImpl() {
      return new LoggerImpl(provideFileLogSinkProvider.get());
    }

    /**
     * New wrapper per call around the single cached Gson (id 2). Callers that hold different
     * GsonRepositoryImpl objects still serialise with the same Gson.
     */
    GsonRepositoryImpl gsonRepositoryImpl() {
      return new GsonRepositoryImpl(provideGsonProvider.get());
    }

    ParseAuthToken parseAuthToken() {
      return new ParseAuthToken(gsonRepositoryImpl());
    }

    /**
     * RestoreSession, GetAccessToken, SignIn and SignOut all receive the same cached AuthProvider,
     * TokenStorage and AuthSession. Each gets its own ParseAuthToken and logger.
     */
    RestoreSession restoreSession() {
      return new RestoreSession(provideAuthProvider.get(), parseAuthToken(), provideTokenStorageProvider.get(), provideAuthSessionProvider.get(), provideTimeSourceProvider.get(), loggerImpl());
    }

    /**
     * Unscoped. Every API adapter below (feedback, remote, remote stream, LBS, chat catalog,
     * stream, transcriber, ratings) and KeepSessionAlive calls this separately and gets its own
     * GetAccessToken, all backed by the shared auth singletons.
     */
    GetAccessToken getAccessToken() {
      return new GetAccessToken(provideAuthProvider.get(), parseAuthToken(), provideTokenStorageProvider.get(), provideAuthSessionProvider.get(), provideTimeSourceProvider.get(), loggerImpl());
    }

    KeepSessionAlive keepSessionAlive() {
      return new KeepSessionAlive(provideAuthSessionProvider.get(), getAccessToken(), provideTimeSourceProvider.get(), loggerImpl());
    }

    GalileoProtocolParserImpl galileoProtocolParserImpl() {
      return new GalileoProtocolParserImpl(loggerImpl());
    }

    GalileoPacketAssemblerImpl galileoPacketAssemblerImpl() {
      return new GalileoPacketAssemblerImpl(loggerImpl());
    }

    /**
     * Builds a new use case per call over the cached connection manager and app state.
     * ConnectAndInit, ReconnectAfterLinkLoss, StartUsbMonitorUseCase and ConnectionViewModel each
     * get a separate instance.
     */
    DisconnectDeviceUseCase disconnectDeviceUseCase() {
      return new DisconnectDeviceUseCase(bindConnectionManagerRepositoryProvider.get(), bindAppStateRepositoryProvider.get());
    }

    EnterCommandRegimeUseCase enterCommandRegimeUseCase() {
      return new EnterCommandRegimeUseCase(bindConnectionManagerRepositoryProvider.get(), loggerImpl());
    }

    AuthenticateDeviceUseCase authenticateDeviceUseCase() {
      return new AuthenticateDeviceUseCase(bindConnectionManagerRepositoryProvider.get(), loggerImpl());
    }

    /**
     * DeviceInfoParserImpl is constructed inline, so every ReadDeviceInfoUseCase, and
     * ReadRemoteDeviceInfo below, has its own parser.
     */
    ReadDeviceInfoUseCase readDeviceInfoUseCase() {
      return new ReadDeviceInfoUseCase(bindConnectionManagerRepositoryProvider.get(), new DeviceInfoParserImpl(), loggerImpl());
    }

    /**
     * Dynamic XML comes from the cached file scanner (32) plus the cached parser binding. The
     * static status XML uses only the parser. LoadXmlConfigUseCase combines the two repositories.
     */
    DynamicXmlRepositoryImpl dynamicXmlRepositoryImpl() {
      return new DynamicXmlRepositoryImpl(provideXmlFileScannerProvider.get(), bindXmlParserDataSourceRepositoryProvider.get());
    }

    StaticStatusXmlRepositoryImpl staticStatusXmlRepositoryImpl() {
      return new StaticStatusXmlRepositoryImpl(bindXmlParserDataSourceRepositoryProvider.get());
    }

    LoadXmlConfigUseCase loadXmlConfigUseCase() {
      return new LoadXmlConfigUseCase(dynamicXmlRepositoryImpl(), staticStatusXmlRepositoryImpl());
    }

    /**
     * The device-spec native data source (35) is cached and reaches CreateDevSpecHandle,
     * CheckRequirements, LoadAndFilterXmlConfig and the plugin device-spec bridge (62). Each of
     * those receives the same instance, while DevSpecParamsParserImpl is new at each site.
     */
    CreateDevSpecHandleUseCase createDevSpecHandleUseCase() {
      return new CreateDevSpecHandleUseCase(bindDevSpecNativeDataSourceProvider.get(), new DevSpecParamsParserImpl());
    }

    CheckRequirementsUseCase checkRequirementsUseCase() {
      return new CheckRequirementsUseCase(bindDevSpecNativeDataSourceProvider.get());
    }

    FilterXmlElementsUseCase filterXmlElementsUseCase() {
      return new FilterXmlElementsUseCase(checkRequirementsUseCase(), new CheckUserSpecAccessUseCase());
    }

    /**
     * Receives a fresh load use case, a fresh handle creator and a fresh filter, plus the cached
     * native source directly. The filter itself wraps a fresh CheckRequirementsUseCase and a fresh
     * CheckUserSpecAccessUseCase.
     */
    LoadAndFilterXmlConfigUseCase loadAndFilterXmlConfigUseCase() {
      return new LoadAndFilterXmlConfigUseCase(loadXmlConfigUseCase(), createDevSpecHandleUseCase(), filterXmlElementsUseCase(), bindDevSpecNativeDataSourceProvider.get());
    }

    ReadRemoteDeviceInfo readRemoteDeviceInfo() {
      return new ReadRemoteDeviceInfo(provideRemoteApiProvider.get(), new DeviceInfoParserImpl(), loggerImpl());
    }

    /**
     * DoubleCheck.lazy over the unscoped ConnectAndInit provider. Nothing in the connect-and-init
     * graph (XML loading, device-spec handles, BLE scanning) is built until the first reconnect
     * calls get(), and that first instance is then reused by this Lazy. Since
     * ReconnectAfterLinkLoss is cached, only one such Lazy exists in practice.
     */
    ReconnectAttempt reconnectAttempt() {
      return DomainModuleProviders_ProvideReconnectAttemptFactory.provideReconnectAttempt(DoubleCheck.lazy(connectAndInitDeviceUseCaseProvider));
    }

    DeviceChannelHandler deviceChannelHandler() {
      return new DeviceChannelHandler(bindPluginBridgeRepositoryProvider.get(), loggerImpl());
    }

    DevSpecChannelHandler devSpecChannelHandler() {
      return new DevSpecChannelHandler(provideDevSpecPluginBridgeProvider.get(), provideDeviceSpecCatalogProvider.get());
    }

    EnterDiagnosticModeUseCase enterDiagnosticModeUseCase() {
      return new EnterDiagnosticModeUseCase(bindConnectionManagerRepositoryProvider.get());
    }

    /**
     * StartDiagnosticSessionUseCase gets its own EnterDiagnosticModeUseCase.
     * DiagnosticChannelHandler below asks for a second one, so two instances share the cached
     * connection manager.
     */
    StartDiagnosticSessionUseCase startDiagnosticSessionUseCase() {
      return new StartDiagnosticSessionUseCase(enterDiagnosticModeUseCase(), bindDiagnosticServiceRepositoryProvider.get(), bindAppStateRepositoryProvider.get());
    }

    StopDiagnosticSessionUseCase stopDiagnosticSessionUseCase() {
      return new StopDiagnosticSessionUseCase(bindDiagnosticServiceRepositoryProvider.get(), bindConnectionManagerRepositoryProvider.get());
    }

    DiagnosticChannelHandler diagnosticChannelHandler() {
      return new DiagnosticChannelHandler(bindDiagnosticServiceRepositoryProvider.get(), startDiagnosticSessionUseCase(), stopDiagnosticSessionUseCase(), enterDiagnosticModeUseCase(), androidFileDialogsProvider.get());
    }

    /**
     * Plugin storage (87) is cached. Every StorageChannelHandler reads the same storage but wraps
     * a new Gson helper.
     */
    StorageChannelHandler storageChannelHandler() {
      return new StorageChannelHandler(providePluginStorageProvider.get(), gsonRepositoryImpl());
    }

    I18nChannelHandler i18nChannelHandler() {
      return new I18nChannelHandler(provideAppLocaleRepositoryProvider.get(), provideCommandTranslationsProvider.get());
    }

    SettingsChannelHandler settingsChannelHandler() {
      return new SettingsChannelHandler(bindAppSettingsRepositoryProvider.get(), provideAppLocaleRepositoryProvider.get());
    }

    /**
     * The auth channel reads the cached AuthSession and builds its own GetAccessToken, so plugins
     * see the same session state as the App's restore and keep-alive use cases.
     */
    AuthChannelHandler authChannelHandler() {
      return new AuthChannelHandler(provideAuthSessionProvider.get(), getAccessToken());
    }

    LbsChannelHandler lbsChannelHandler() {
      return new LbsChannelHandler(provideLbsApiProvider.get());
    }

    LoggerChannelHandler loggerChannelHandler() {
      return new LoggerChannelHandler(loggerImpl());
    }

    UiChannelHandler uiChannelHandler() {
      return new UiChannelHandler(pluginUiStateImplProvider.get());
    }

    PlatformChannelHandler platformChannelHandler() {
      return new PlatformChannelHandler(loggerImpl());
    }

    DialogChannelHandler dialogChannelHandler() {
      return new DialogChannelHandler(androidFileDialogsProvider.get());
    }

    /**
     * The same cached AndroidFileDialogs is passed for both constructor parameters, so one object
     * serves both roles ProjectChannelHandler expects.
     */
    ProjectChannelHandler projectChannelHandler() {
      return new ProjectChannelHandler(androidFileDialogsProvider.get(), androidFileDialogsProvider.get());
    }

    /**
     * UploadFirmware takes its TimeSource from the contract module's factory, called directly and
     * therefore not cached, while other consumers read the cached TimeSource (id 7). The firmware
     * event bridge and bootloader channel are the cached ones.
     */
    UploadFirmware uploadFirmware() {
      return new UploadFirmware(bindConnectionManagerRepositoryProvider.get(), provideBootloaderChannelProvider.get(), new ParseBootloaderRequest(), new BuildBootloaderResponse(), firmwareEventBridgeImplProvider.get(), loggerImpl(), ContractModule_Companion_ProvideTimeSourceFactory.provideTimeSource());
    }

    /**
     * FirmwareChannelHandler receives the same firmware bridge object as the UploadFirmware
     * instance built for it, so upload progress and handler events meet in one bridge.
     */
    FirmwareChannelHandler firmwareChannelHandler() {
      return new FirmwareChannelHandler(bindPluginBridgeRepositoryProvider.get(), bindAppStateRepositoryProvider.get(), new ParseFirmwareVersions(), new ParseFirmwareHeader(), provideFirmwareCatalogProvider.get(), provideFirmwareStoreProvider.get(), androidFileDialogsProvider.get(), uploadFirmware(), firmwareEventBridgeImplProvider.get(), hostNotificationsImplProvider.get(), loggerImpl());
    }

    /**
     * DownloadCfgData (96) is cached, so every cfgdata handler drives one downloader.
     */
    CfgDataChannelHandler cfgDataChannelHandler() {
      return new CfgDataChannelHandler(downloadCfgDataProvider.get());
    }

    TelemetryChannelHandler telemetryChannelHandler() {
      return new TelemetryChannelHandler(loggerImpl());
    }

    UploadScript uploadScript() {
      return new UploadScript(bindConnectionManagerRepositoryProvider.get(), new BuildScriptPacket(), new ParseScriptList(), loggerImpl());
    }

    /**
     * The script handler and the script EventBridgeRepository (104) share ScriptEventBridgeImpl
     * (99). UploadScript and its packet builder and list parser are new for each handler.
     */
    ScriptChannelHandler scriptChannelHandler() {
      return new ScriptChannelHandler(bindPluginBridgeRepositoryProvider.get(), uploadScript(), scriptEventBridgeImplProvider.get(), loggerImpl());
    }

    /**
     * Builds a new 24-entry map on each call, keyed by channel name. Entries backed by cached
     * providers ("commandCatalog", "shell", "slots") are the same objects across calls. The other
     * 21 handlers are new instances per call. A new channel needs both a put here and a size hint
     * that still covers the count.
     */
    Map<String, ChannelHandler> mapOfStringAndChannelHandler() {
      return MapBuilder.<String, ChannelHandler>newMapBuilder(24).put("commandCatalog", provideCommandCatalogHandlerProvider.get()).put("shell", provideShellHandlerProvider.get()).put("device", deviceChannelHandler()).put("devspec", devSpecChannelHandler()).put("diagnostic", diagnosticChannelHandler()).put("storage", storageChannelHandler()).put("i18n", i18nChannelHandler()).put("settings", settingsChannelHandler()).put("auth", authChannelHandler()).put("lbs", lbsChannelHandler()).put("chat", new ChatChannelHandler()).put("logger", loggerChannelHandler()).put("ui", uiChannelHandler()).put("platform", platformChannelHandler()).put("dialog", dialogChannelHandler()).put("project", projectChannelHandler()).put("firmware", firmwareChannelHandler()).put("slots", slotsChannelHandlerProvider.get()).put("cfgdata", cfgDataChannelHandler()).put("esim", new EsimChannelHandler()).put("compiler", new CompilerChannelHandler()).put("ipc", new IpcChannelHandler()).put("telemetry", telemetryChannelHandler()).put("script", scriptChannelHandler()).build();
    }

    /**
     * Gets its own channel map. The handler instances inside it are therefore distinct from those
     * in the map BuildHandshake receives, apart from the three cached ones, while the
     * ContractRegistry (83) is shared.
     */
    DispatchContractCall dispatchContractCall() {
      return new DispatchContractCall(provideContractRegistryProvider.get(), mapOfStringAndChannelHandler(), gsonRepositoryImpl(), loggerImpl());
    }

    /**
     * Same registry and a second, separately built handler map. Handlers that keep per-instance
     * state would keep it apart from the dispatcher's copies.
     */
    BuildHandshake buildHandshake() {
      return new BuildHandshake(provideContractRegistryProvider.get(), mapOfStringAndChannelHandler(), loggerImpl());
    }

    /**
     * Collects the eight cached bridges into a new set on each call. Register, unregister, start
     * and stop therefore each hold a different set object containing the same eight bridge
     * instances.
     */
    Set<EventBridgeRepository> setOfEventBridgeRepository() {
      return SetBuilder.<EventBridgeRepository>newSetBuilder(8).add(provideDeviceEventBridgeProvider.get()).add(provideCommandCatalogEventBridgeProvider.get()).add(provideDiagnosticEventBridgeProvider.get()).add(provideFirmwareEventBridgeProvider.get()).add(provideScriptEventBridgeProvider.get()).add(provideSettingsEventBridgeProvider.get()).add(provideCfgDataEventBridgeProvider.get()).add(provideAuthEventBridgeProvider.get()).build();
    }

    RegisterPluginDispatcherUseCase registerPluginDispatcherUseCase() {
      return new RegisterPluginDispatcherUseCase(setOfEventBridgeRepository());
    }

    UnregisterPluginDispatcherUseCase unregisterPluginDispatcherUseCase() {
      return new UnregisterPluginDispatcherUseCase(setOfEventBridgeRepository());
    }

    /**
     * Restore and keep-alive use cases are built here on the spot. Feedback flushing is passed as
     * a Lazy. Scope, reconnect logic and ForegroundActivities come from cached providers. The
     * returned instance is the same App passed in.
     */
    private App injectApp2(App instance) {
      App_MembersInjector.injectRestoreSession(instance, restoreSession());
      App_MembersInjector.injectKeepSessionAlive(instance, keepSessionAlive());
      // Passing a Lazy defers building FlushFeedbackQueue, FeedbackApi, FeedbackQueue and their
      // access-token helper until the App first calls get(). Later get() calls reuse the cached
      // queue flusher.
      App_MembersInjector.injectFlushFeedbackQueue(instance, DoubleCheck.lazy(flushFeedbackQueueProvider));
      App_MembersInjector.injectScope(instance, provideAppScopeProvider.get());
      // This get() builds the whole connection stack. ReconnectAfterLinkLoss needs the connection
      // manager (12), which needs TransportFactory (13), which pulls all twelve USB, BLE, remote
      // and TCP transports, command transports and queues. That includes ForegroundActivities
      // (15), so the next line receives an instance already created here.
      App_MembersInjector.injectReconnect(instance, reconnectAfterLinkLossProvider.get());
      App_MembersInjector.injectForegroundActivities(instance, foregroundActivitiesProvider.get());
      return instance;
    }

    /**
     * One provider class serves every cached binding of this root. The id chooses which object
     * get() builds, and singletonCImpl gives access to the fields and helpers each case needs.
     * Without a DoubleCheck wrapper each get() builds anew.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      /**
       * Cases 0 to 99. get() routes here when id / 100 equals 0. An id missing from this switch
       * throws AssertionError carrying the id.
       */
      @SuppressWarnings("unchecked")
      private T get0() {
        switch (id) {
          case 0: // com.velmevo.configurator.domain.port.auth.AuthProvider 
          // AuthProvider needs the cached config (id 1), the cached Gson (id 2) and a fresh
          // logger. That logger in turn pulls FileLogSink (3) and the app scope (4) if they are
          // not built yet.
          return (T) DataModuleProviders_ProvideAuthProviderFactory.provideAuthProvider(singletonCImpl.provideKeycloakConfigProvider.get(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.loggerImpl());

          case 1: // com.velmevo.configurator.data.adapter.auth.KeycloakConfig 
          return (T) DataModuleProviders_ProvideKeycloakConfigFactory.provideKeycloakConfig();

          case 2: // com.google.gson.Gson 
          return (T) DataModuleProviders_ProvideGsonFactory.provideGson();

          case 3: // com.velmevo.configurator.data.adapter.log.FileLogSink 
          // The file log sink is built with the application Context and the cached app
          // CoroutineScope, so writes run on that scope. Every loggerImpl() call depends on this
          // case.
          return (T) DataModuleProviders_ProvideFileLogSinkFactory.provideFileLogSink(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAppScopeProvider.get());

          case 4: // kotlinx.coroutines.CoroutineScope 
          return (T) DomainModuleProviders_ProvideAppScopeFactory.provideAppScope();

          case 5: // com.velmevo.configurator.domain.port.auth.TokenStorage 
          return (T) DataModuleProviders_ProvideTokenStorageFactory.provideTokenStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.loggerImpl());

          case 6: // com.velmevo.configurator.domain.port.auth.AuthSession 
          return (T) DomainModuleProviders_ProvideAuthSessionFactory.provideAuthSession();

          case 7: // com.velmevo.configurator.domain.usecase.auth.TimeSource 
          return (T) DomainModuleProviders_ProvideTimeSourceFactory.provideTimeSource();

          case 8: // com.velmevo.configurator.domain.usecase.feedback.FlushFeedbackQueue 
          return (T) new FlushFeedbackQueue(singletonCImpl.provideFeedbackApiProvider.get(), singletonCImpl.provideFeedbackQueueProvider.get(), singletonCImpl.provideAuthSessionProvider.get(), singletonCImpl.provideTimeSourceProvider.get(), singletonCImpl.loggerImpl());

          case 9: // com.velmevo.configurator.domain.port.feedback.FeedbackApi 
          // The feedback API gets a fresh GetAccessToken and ParseAuthToken over the shared auth
          // singletons. Its caching comes from the DoubleCheck around id 9, not from these
          // helpers.
          return (T) DataModuleProviders_ProvideFeedbackApiFactory.provideFeedbackApi(singletonCImpl.getAccessToken(), singletonCImpl.parseAuthToken(), singletonCImpl.loggerImpl());

          case 10: // com.velmevo.configurator.domain.port.feedback.FeedbackQueue 
          return (T) DataModuleProviders_ProvideFeedbackQueueFactory.provideFeedbackQueue(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get(), singletonCImpl.loggerImpl());

          case 11: // com.velmevo.configurator.domain.usecase.connection.ReconnectAfterLinkLoss 
          // ReconnectAfterLinkLoss takes a reconnectAttempt() whose ConnectAndInit use case is
          // lazy. Building this case therefore constructs the connection manager and transports,
          // but not the device-init graph.
          return (T) new ReconnectAfterLinkLoss(singletonCImpl.bindConnectionManagerRepositoryProvider.get(), singletonCImpl.reconnectAttempt(), singletonCImpl.disconnectDeviceUseCase(), singletonCImpl.provideDevicePasswordStorageProvider.get(), singletonCImpl.hostNotificationsImplProvider.get(), singletonCImpl.loggerImpl());

          case 12: // com.velmevo.configurator.data.repositoryImpl.connection.ConnectionManagerImpl 
          return (T) new ConnectionManagerImpl(singletonCImpl.provideTransportFactoryProvider.get(), singletonCImpl.loggerImpl());

          case 13: // com.velmevo.configurator.domain.repository.transport.TransportFactory 
          // Twelve arguments in fixed groups: USB and BLE transports, their command transports,
          // their queues, then remote, then TCP. Several arguments share a type, so swapping two
          // compiles and silently cross-wires transports. Keep this order aligned with the factory
          // signature.
          return (T) DomainModuleProviders_ProvideTransportFactoryFactory.provideTransportFactory(singletonCImpl.provideUsbTransportProvider.get(), singletonCImpl.provideBleTransportProvider.get(), singletonCImpl.provideUsbCommandTransportProvider.get(), singletonCImpl.provideBleCommandTransportProvider.get(), singletonCImpl.provideUsbCommandQueueProvider.get(), singletonCImpl.provideBleCommandQueueProvider.get(), singletonCImpl.provideRemoteTransportProvider.get(), singletonCImpl.provideRemoteCommandTransportProvider.get(), singletonCImpl.provideRemoteCommandQueueProvider.get(), singletonCImpl.provideTcpTransportProvider.get(), singletonCImpl.provideTcpCommandTransportProvider.get(), singletonCImpl.provideTcpCommandQueueProvider.get());

          case 14: // com.velmevo.configurator.domain.repository.transport.TransportRepository 
          // The USB transport receives the cached ForegroundActivities (15), which
          // BootloaderChannel (93) and the App also receive.
          return (T) DataModuleProviders_ProvideUsbTransportFactory.provideUsbTransport(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.foregroundActivitiesProvider.get());

          case 15: // com.velmevo.configurator.data.adapter.lifecycle.ForegroundActivities 
          return (T) new ForegroundActivities(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule));

          case 16: // com.velmevo.configurator.domain.repository.transport.TransportRepository 
          return (T) DataModuleProviders_ProvideBleTransportFactory.provideBleTransport(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 17: // com.velmevo.configurator.domain.repository.transport.CommandTransportRepository 
          // Each framed transport gets its own new FrameParserImpl, so the USB and TCP command
          // transports never share a parser instance.
          return (T) DomainModuleProviders_ProvideUsbCommandTransportFactory.provideUsbCommandTransport(singletonCImpl.provideUsbTransportProvider.get(), new FrameParserImpl());

          case 18: // com.velmevo.configurator.domain.repository.transport.CommandTransportRepository 
          // The BLE command transport gets its own protocol parser and packet assembler from the
          // unscoped helpers, over the cached BLE transport (16).
          return (T) DomainModuleProviders_ProvideBleCommandTransportFactory.provideBleCommandTransport(singletonCImpl.provideBleTransportProvider.get(), singletonCImpl.galileoProtocolParserImpl(), singletonCImpl.galileoPacketAssemblerImpl(), singletonCImpl.loggerImpl());

          case 19: // com.velmevo.configurator.domain.repository.transport.CommandQueueRepository 
          return (T) DomainModuleProviders_ProvideUsbCommandQueueFactory.provideUsbCommandQueue(singletonCImpl.provideUsbCommandTransportProvider.get(), singletonCImpl.loggerImpl());

          case 20: // com.velmevo.configurator.domain.repository.transport.CommandQueueRepository 
          return (T) DomainModuleProviders_ProvideBleCommandQueueFactory.provideBleCommandQueue(singletonCImpl.provideBleCommandTransportProvider.get(), singletonCImpl.loggerImpl());

          case 21: // com.velmevo.configurator.domain.repository.transport.TransportRepository 
          // The remote transport wraps the cached RemoteCommandChannel. The remote command
          // transport (25) wraps the same channel.
          return (T) DomainModuleProviders_ProvideRemoteTransportFactory.provideRemoteTransport(singletonCImpl.provideRemoteCommandChannelProvider.get(), singletonCImpl.loggerImpl());

          case 22: // com.velmevo.configurator.domain.port.remote.RemoteCommandChannel 
          // The channel combines the REST-style RemoteApi (23), the RemoteCommandStream (24) and
          // the app scope. Both API objects are cached and each holds its own GetAccessToken.
          return (T) DomainModuleProviders_ProvideRemoteCommandChannelFactory.provideRemoteCommandChannel(singletonCImpl.provideRemoteApiProvider.get(), singletonCImpl.provideRemoteCommandStreamProvider.get(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.loggerImpl());

          case 23: // com.velmevo.configurator.domain.port.remote.RemoteApi 
          return (T) DataModuleProviders_ProvideRemoteApiFactory.provideRemoteApi(singletonCImpl.getAccessToken(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.loggerImpl());

          case 24: // com.velmevo.configurator.domain.port.remote.RemoteCommandStream 
          return (T) DataModuleProviders_ProvideRemoteCommandStreamFactory.provideRemoteCommandStream(singletonCImpl.getAccessToken(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.loggerImpl());

          case 25: // com.velmevo.configurator.domain.repository.transport.CommandTransportRepository 
          return (T) DomainModuleProviders_ProvideRemoteCommandTransportFactory.provideRemoteCommandTransport(singletonCImpl.provideRemoteCommandChannelProvider.get());

          case 26: // com.velmevo.configurator.domain.repository.transport.CommandQueueRepository 
          return (T) DomainModuleProviders_ProvideRemoteCommandQueueFactory.provideRemoteCommandQueue(singletonCImpl.provideRemoteCommandTransportProvider.get(), singletonCImpl.loggerImpl());

          case 27: // com.velmevo.configurator.domain.repository.transport.TransportRepository 
          // The TCP transport needs only a logger and the app scope, with no Context. Its command
          // transport (28) and queue (29) stack on it.
          return (T) DomainModuleProviders_ProvideTcpTransportFactory.provideTcpTransport(singletonCImpl.loggerImpl(), singletonCImpl.provideAppScopeProvider.get());

          case 28: // com.velmevo.configurator.domain.repository.transport.CommandTransportRepository 
          return (T) DomainModuleProviders_ProvideTcpCommandTransportFactory.provideTcpCommandTransport(singletonCImpl.provideTcpTransportProvider.get(), new FrameParserImpl());

          case 29: // com.velmevo.configurator.domain.repository.transport.CommandQueueRepository 
          return (T) DomainModuleProviders_ProvideTcpCommandQueueFactory.provideTcpCommandQueue(singletonCImpl.provideTcpCommandTransportProvider.get(), singletonCImpl.loggerImpl());

          case 30: // com.velmevo.configurator.domain.usecase.connection.ConnectAndInitDeviceUseCase 
          // Ten collaborators. The cached connection manager, app state and BLE scan repository
          // are shared. Every use case, the XML load-and-filter chain and ReadRemoteDeviceInfo are
          // newly built for each ConnectAndInit instance.
          return (T) new ConnectAndInitDeviceUseCase(singletonCImpl.bindConnectionManagerRepositoryProvider.get(), singletonCImpl.disconnectDeviceUseCase(), singletonCImpl.enterCommandRegimeUseCase(), singletonCImpl.authenticateDeviceUseCase(), singletonCImpl.readDeviceInfoUseCase(), singletonCImpl.loadAndFilterXmlConfigUseCase(), singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.provideBleScanRepositoryProvider.get(), singletonCImpl.readRemoteDeviceInfo(), singletonCImpl.loggerImpl());

          case 31: // com.velmevo.configurator.data.repositoryImpl.AppStateRepositoryImpl 
          // AppStateRepositoryImpl has no dependencies. Cached through its interface binding, it
          // is the shared state that connection, diagnostics, plugin bridge, chat device state and
          // most view models read.
          return (T) new AppStateRepositoryImpl();

          case 32: // com.velmevo.configurator.domain.repository.xml.XmlFileScannerRepository 
          return (T) DataModuleProviders_ProvideXmlFileScannerFactory.provideXmlFileScanner(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 33: // com.velmevo.configurator.data.repositoryImpl.deviceSpecs.XmlParserDataSourceImpl 
          // The XML parser reads through the cached asset-manager data source (34), which is built
          // from the application Context.
          return (T) new XmlParserDataSourceImpl(singletonCImpl.provideAssetManagerDataSourceProvider.get());

          case 34: // com.velmevo.configurator.data.localRepository.AssetManagerDataSourceRepository 
          return (T) DataModuleProviders_ProvideAssetManagerDataSourceFactory.provideAssetManagerDataSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 35: // com.velmevo.configurator.data.repositoryImpl.deviceSpecs.DevSpecNativeDataSourceImpl 
          return (T) new DevSpecNativeDataSourceImpl();

          case 36: // com.velmevo.configurator.domain.repository.ble.BleScanRepository 
          // The BLE scan repository uses the cached advertisement parser binding (37), so scanning
          // in BleScanViewModel and in ConnectAndInit shares one parser.
          return (T) DataModuleProviders_ProvideBleScanRepositoryFactory.provideBleScanRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindBleAdvertiseParserProvider.get(), singletonCImpl.loggerImpl());

          case 37: // com.velmevo.configurator.data.repositoryImpl.ble.BleAdvertiseParserImpl 
          return (T) new BleAdvertiseParserImpl();

          case 38: // com.velmevo.configurator.domain.repository.DevicePasswordStorage 
          return (T) DataModuleProviders_ProvideDevicePasswordStorageFactory.provideDevicePasswordStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 39: // com.velmevo.configurator.data.adapter.shell.HostNotificationsImpl 
          // Host notifications take the cached TimeSource (id 7).
          return (T) new HostNotificationsImpl(singletonCImpl.provideTimeSourceProvider.get());

          case 40: // com.velmevo.configurator.plugin.PluginViewRegistry 
          return (T) new PluginViewRegistry(singletonCImpl.bindPluginViewRepositoryProvider.get());

          case 41: // com.velmevo.configurator.data.adapter.plugin.PluginViewImpl 
          return (T) new PluginViewImpl(singletonCImpl.pluginContainerStoreImplProvider.get());

          case 42: // com.velmevo.configurator.data.adapter.plugin.PluginContainerStoreImpl 
          return (T) new PluginContainerStoreImpl();

          case 43: // com.velmevo.configurator.plugin.AndroidFileDialogs 
          return (T) new AndroidFileDialogs(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 44: // com.velmevo.configurator.data.repositoryImpl.appSettings.AppSettingsImpl 
          // AppSettingsImpl wraps the cached SettingsStorage. AppSettingsImpl itself is reached
          // only through the cached interface provider.
          return (T) new AppSettingsImpl(singletonCImpl.provideSettingsStorageProvider.get());

          case 45: // com.velmevo.configurator.data.storage.repository.SettingsStorage 
          return (T) DataModuleProviders_ProvideSettingsStorageFactory.provideSettingsStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 46: // com.velmevo.configurator.domain.repository.appSettings.AppLocaleRepository 
          return (T) DataModuleProviders_ProvideAppLocaleRepositoryFactory.provideAppLocaleRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 47: // com.velmevo.configurator.domain.repository.permissions.PermissionsCheckerRepository 
          return (T) DataModuleProviders_ProvidePermissionsCheckerFactory.providePermissionsChecker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 48: // com.velmevo.configurator.domain.repository.receivers.BluetoothMonitorRepository 
          return (T) DataModuleProviders_ProvideBluetoothMonitorFactory.provideBluetoothMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 49: // com.velmevo.configurator.domain.port.chat.ChatPaneWidth 
          return (T) ChatModule_ProvideChatPaneWidthFactory.provideChatPaneWidth(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 50: // com.velmevo.configurator.domain.usecase.chat.SendChatMessage 
          // SendChatMessage gathers nine cached chat collaborators, including the shared turn
          // counter also given to the host tools (59). Requesting it builds the store, model
          // check, prompt, device state, stream, tools, argument parser, circuit breaker and
          // counter if they do not exist yet.
          return (T) ChatModule_ProvideSendChatMessageFactory.provideSendChatMessage(singletonCImpl.provideChatStoreProvider.get(), singletonCImpl.provideEnsureChatModelProvider.get(), singletonCImpl.provideSystemPromptProvider.get(), singletonCImpl.provideDeviceStateProvider.get(), singletonCImpl.provideLlmStreamProvider.get(), singletonCImpl.provideAvailableToolsProvider.get(), singletonCImpl.provideToolArgsParserProvider.get(), singletonCImpl.provideCircuitBreakerProvider.get(), singletonCImpl.provideTurnCounterProvider.get());

          case 51: // com.velmevo.configurator.domain.port.chat.ChatStore 
          return (T) ChatModule_ProvideChatStoreFactory.provideChatStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.loggerImpl());

          case 52: // com.velmevo.configurator.domain.usecase.chat.EnsureChatModel 
          return (T) ChatModule_ProvideEnsureChatModelFactory.provideEnsureChatModel(singletonCImpl.provideChatStoreProvider.get(), singletonCImpl.provideLlmCatalogProvider.get());

          case 53: // com.velmevo.configurator.domain.port.chat.LlmCatalog 
          // LlmCatalog and LlmStream (57) share the cached ProxyEndpoint, each with its own
          // GetAccessToken. AudioTranscriber (74) and ChatRatings (75) follow the same pattern.
          return (T) ChatModule_ProvideLlmCatalogFactory.provideLlmCatalog(singletonCImpl.provideProxyEndpointProvider.get(), singletonCImpl.getAccessToken(), singletonCImpl.loggerImpl());

          case 54: // com.velmevo.configurator.data.adapter.chat.ProxyEndpoint 
          return (T) ChatModule_ProvideProxyEndpointFactory.provideProxyEndpoint();

          case 55: // com.velmevo.configurator.domain.usecase.chat.BuildSystemPrompt 
          return (T) ChatModule_ProvideSystemPromptFactory.provideSystemPrompt(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideAppLocaleRepositoryProvider.get(), singletonCImpl.loggerImpl());

          case 56: // com.velmevo.configurator.domain.port.device.DeviceState 
          // Chat device state is a view over the shared app state repository, so it reflects the
          // same connection state the rest of the app writes.
          return (T) ChatModule_ProvideDeviceStateFactory.provideDeviceState(singletonCImpl.bindAppStateRepositoryProvider.get());

          case 57: // com.velmevo.configurator.domain.port.chat.LlmStream 
          return (T) ChatModule_ProvideLlmStreamFactory.provideLlmStream(singletonCImpl.provideProxyEndpointProvider.get(), singletonCImpl.getAccessToken(), singletonCImpl.loggerImpl());

          case 58: // com.velmevo.configurator.domain.usecase.chat.AvailableTools 
          return (T) ChatModule_ProvideAvailableToolsFactory.provideAvailableTools(singletonCImpl.provideHostToolsProvider.get(), singletonCImpl.provideDeviceStateProvider.get());

          case 59: // java.util.List<com.velmevo.configurator.domain.port.chat.HostTool> 
          // Host tools reach the device through DeviceCommands (60), which wraps the plugin
          // bridge, and reach Diagnostics (63), the command catalog (65) and the shared turn
          // counter. Building this list therefore builds the plugin bridge and diagnostic service
          // too.
          return (T) ChatModule_ProvideHostToolsFactory.provideHostTools(singletonCImpl.provideDeviceStateProvider.get(), singletonCImpl.provideDeviceCommandsProvider.get(), singletonCImpl.provideDiagnosticsProvider.get(), singletonCImpl.provideCommandCatalogProvider2.get(), singletonCImpl.provideTurnCounterProvider.get());

          case 60: // com.velmevo.configurator.domain.port.device.DeviceCommands 
          return (T) ChatModule_ProvideDeviceCommandsFactory.provideDeviceCommands(singletonCImpl.bindPluginBridgeRepositoryProvider.get());

          case 61: // com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.PluginBridgeImpl 
          // The plugin bridge combines the cached connection manager, the app state and the
          // device-spec bridge (62). Device commands, the cfgdata downloader, channel handlers and
          // the device event bridge all share it.
          return (T) new PluginBridgeImpl(singletonCImpl.bindConnectionManagerRepositoryProvider.get(), singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.provideDevSpecPluginBridgeProvider.get());

          case 62: // com.velmevo.configurator.domain.repository.adapter.plugin.DevSpecPluginBridgeRepository 
          // The device-spec bridge receives a new params parser, the cached native source and the
          // app scope, so its background work runs on the app-wide scope.
          return (T) DomainModuleProviders_ProvideDevSpecPluginBridgeFactory.provideDevSpecPluginBridge(singletonCImpl.bindDevSpecNativeDataSourceProvider.get(), new DevSpecParamsParserImpl(), singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.loggerImpl(), singletonCImpl.provideAppScopeProvider.get());

          case 63: // com.velmevo.configurator.domain.port.diagnostic.Diagnostics 
          return (T) ChatModule_ProvideDiagnosticsFactory.provideDiagnostics(singletonCImpl.bindDiagnosticServiceRepositoryProvider.get());

          case 64: // com.velmevo.configurator.domain.repositoryImpl.adapter.diagnostic.DiagnosticServiceImpl 
          return (T) new DiagnosticServiceImpl(singletonCImpl.bindConnectionManagerRepositoryProvider.get(), singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.loggerImpl());

          case 65: // com.velmevo.configurator.domain.port.commands.CommandCatalog 
          // CommandCatalog is built from CommandCatalogSource (66), which is built from the
          // catalog channel handler (67). Requesting the catalog builds all three, once each.
          return (T) ChatModule_ProvideCommandCatalogFactory.provideCommandCatalog(singletonCImpl.provideCommandCatalogSourceProvider.get());

          case 66: // com.velmevo.configurator.domain.port.contract.CommandCatalogSource 
          return (T) ContractModule_Companion_ProvideCommandCatalogSourceFactory.provideCommandCatalogSource(singletonCImpl.provideCommandCatalogProvider.get());

          case 67: // com.velmevo.configurator.data.adapter.contract.CommandCatalogChannelHandler 
          // The catalog handler loads with the Context, the shared Gson and the app state. The
          // command-catalog event bridge (101) reads the same source and state.
          return (T) ContractModule_Companion_ProvideCommandCatalogFactory.provideCommandCatalog(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get(), singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.loggerImpl());

          case 68: // java.util.concurrent.atomic.AtomicLong 
          return (T) ChatModule_ProvideTurnCounterFactory.provideTurnCounter();

          case 69: // com.velmevo.configurator.domain.port.chat.ToolArgsParser 
          return (T) ChatModule_ProvideToolArgsParserFactory.provideToolArgsParser();

          case 70: // com.velmevo.configurator.domain.usecase.chat.ChatCircuitBreaker 
          return (T) ChatModule_ProvideCircuitBreakerFactory.provideCircuitBreaker();

          case 71: // com.velmevo.configurator.domain.port.chat.ChatImages 
          // Chat images wrap the cached ImageAttachments (72). The feedback view models receive
          // that same attachments instance directly.
          return (T) ChatModule_ProvideChatImagesFactory.provideChatImages(singletonCImpl.provideImageAttachmentsProvider.get());

          case 72: // com.velmevo.configurator.domain.port.feedback.ImageAttachments 
          return (T) DataModuleProviders_ProvideImageAttachmentsFactory.provideImageAttachments(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.loggerImpl());

          case 73: // com.velmevo.configurator.domain.port.chat.VoiceRecorder 
          return (T) ChatModule_ProvideVoiceRecorderFactory.provideVoiceRecorder(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.loggerImpl());

          case 74: // com.velmevo.configurator.domain.port.chat.AudioTranscriber 
          return (T) ChatModule_ProvideAudioTranscriberFactory.provideAudioTranscriber(singletonCImpl.provideProxyEndpointProvider.get(), singletonCImpl.getAccessToken(), singletonCImpl.loggerImpl());

          case 75: // com.velmevo.configurator.domain.port.chat.ChatRatings 
          return (T) ChatModule_ProvideChatRatingsFactory.provideChatRatings(singletonCImpl.provideProxyEndpointProvider.get(), singletonCImpl.getAccessToken(), singletonCImpl.loggerImpl());

          case 76: // com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository 
          return (T) DataModuleProviders_ProvideUsbMonitorFactory.provideUsbMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDeviceFilterProvider.get());

          case 77: // com.velmevo.configurator.data.localRepository.DeviceFilterRepository 
          return (T) DataModuleProviders_ProvideDeviceFilterFactory.provideDeviceFilter(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 78: // com.velmevo.configurator.ui.AndroidUiMessages 
          return (T) new AndroidUiMessages(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 79: // com.velmevo.configurator.domain.repository.LastDeviceStorage 
          return (T) DataModuleProviders_ProvideLastDeviceStorageFactory.provideLastDeviceStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 80: // com.velmevo.configurator.domain.port.device.UsbDevices 
          // UsbDevices shares both the DeviceFilter and the UsbMonitor singletons with the
          // connection view model's start and stop use cases.
          return (T) DataModuleProviders_ProvideUsbDevicesFactory.provideUsbDevices(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDeviceFilterProvider.get(), singletonCImpl.provideUsbMonitorProvider.get());

          case 81: // com.velmevo.configurator.domain.port.feedback.FeedbackDiagnostics 
          // Feedback diagnostics read app state, the plugin container manager (82), the auth
          // session and the file log sink. The first feedback submission therefore forces the full
          // plugin-container graph into existence if no plugin screen built it earlier.
          return (T) DataModuleProviders_ProvideFeedbackDiagnosticsFactory.provideFeedbackDiagnostics(singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.providePluginContainerManagerRepositoryProvider.get(), singletonCImpl.provideAuthSessionProvider.get(), singletonCImpl.provideFileLogSinkProvider.get());

          case 82: // com.velmevo.configurator.domain.repository.adapter.plugin.pluginContainer.PluginContainerManagerRepository 
          // The container manager receives a dispatcher and a handshake builder, each with its own
          // channel map, plus register and unregister use cases, each with its own bridge set. It
          // also receives the cached PluginContainerStoreImpl shared with the plugin views, and
          // the shared host notifications.
          return (T) DataModuleProviders_ProvidePluginContainerManagerRepositoryFactory.providePluginContainerManagerRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.dispatchContractCall(), singletonCImpl.buildHandshake(), singletonCImpl.registerPluginDispatcherUseCase(), singletonCImpl.unregisterPluginDispatcherUseCase(), singletonCImpl.gsonRepositoryImpl(), singletonCImpl.pluginContainerStoreImplProvider.get(), singletonCImpl.hostNotificationsImplProvider.get());

          case 83: // com.velmevo.configurator.domain.port.contract.ContractRegistry 
          // The contract registry loads with Context and Gson. Both DispatchContractCall and
          // BuildHandshake read this one cached registry.
          return (T) ContractModule_Companion_ProvideContractRegistryFactory.provideContractRegistry(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get(), singletonCImpl.loggerImpl());

          case 84: // com.velmevo.configurator.domain.port.contract.ChannelHandler 
          // Wraps the cached catalog channel handler (67) as the generic ChannelHandler that the
          // "commandCatalog" key in the channel map receives.
          return (T) ContractModule_Companion_ProvideCommandCatalogHandlerFactory.provideCommandCatalogHandler(singletonCImpl.provideCommandCatalogProvider.get());

          case 85: // com.velmevo.configurator.domain.port.contract.ChannelHandler 
          return (T) ContractModule_Companion_ProvideShellHandlerFactory.provideShellHandler(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.loggerImpl());

          case 86: // com.velmevo.configurator.domain.port.devspec.DeviceSpecCatalog 
          return (T) ContractModule_Companion_ProvideDeviceSpecCatalogFactory.provideDeviceSpecCatalog(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 87: // com.velmevo.configurator.domain.repository.adapter.plugin.PluginStorageRepository 
          return (T) DataModuleProviders_ProvidePluginStorageFactory.providePluginStorage(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 88: // com.velmevo.configurator.domain.port.plugin.CommandTranslations 
          return (T) ContractModule_Companion_ProvideCommandTranslationsFactory.provideCommandTranslations(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.loggerImpl());

          case 89: // com.velmevo.configurator.domain.port.lbs.LbsApi 
          return (T) DataModuleProviders_ProvideLbsApiFactory.provideLbsApi(singletonCImpl.getAccessToken(), singletonCImpl.provideGsonProvider.get(), singletonCImpl.loggerImpl());

          case 90: // com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.PluginUiStateImpl 
          return (T) new PluginUiStateImpl();

          case 91: // com.velmevo.configurator.domain.port.firmware.FirmwareCatalog 
          return (T) ContractModule_Companion_ProvideFirmwareCatalogFactory.provideFirmwareCatalog(singletonCImpl.provideGsonProvider.get(), singletonCImpl.loggerImpl());

          case 92: // com.velmevo.configurator.domain.port.firmware.FirmwareStore 
          return (T) ContractModule_Companion_ProvideFirmwareStoreFactory.provideFirmwareStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.loggerImpl());

          case 93: // com.velmevo.configurator.domain.port.firmware.BootloaderChannel 
          // The bootloader channel needs the connection manager, the app scope and
          // ForegroundActivities, all cached, so firmware uploads run over the same connection the
          // rest of the app uses.
          return (T) ContractModule_Companion_ProvideBootloaderChannelFactory.provideBootloaderChannel(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.bindConnectionManagerRepositoryProvider.get(), singletonCImpl.provideAppScopeProvider.get(), singletonCImpl.loggerImpl(), singletonCImpl.foregroundActivitiesProvider.get());

          case 94: // com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.FirmwareEventBridgeImpl 
          return (T) new FirmwareEventBridgeImpl();

          case 95: // com.velmevo.configurator.domain.usecase.contract.handler.SlotsChannelHandler 
          return (T) new SlotsChannelHandler();

          case 96: // com.velmevo.configurator.domain.usecase.cfgdata.DownloadCfgData 
          // The downloader gets three new response parsers, the shared plugin bridge and the
          // cached progress sink (97), which forwards to the cfgdata event bridge.
          return (T) new DownloadCfgData(singletonCImpl.bindPluginBridgeRepositoryProvider.get(), new ParseCfgInfoResponse(), new ParseCfgChunkResponse(), new ParseTlvEntries(), singletonCImpl.provideCfgDataProgressSinkProvider.get(), singletonCImpl.loggerImpl());

          case 97: // com.velmevo.configurator.domain.port.cfgdata.CfgDataProgressSink 
          return (T) DomainModuleProviders_ProvideCfgDataProgressSinkFactory.provideCfgDataProgressSink(singletonCImpl.cfgDataEventBridgeImplProvider.get());

          case 98: // com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.CfgDataEventBridgeImpl 
          return (T) new CfgDataEventBridgeImpl(singletonCImpl.loggerImpl());

          case 99: // com.velmevo.configurator.domain.repositoryImpl.adapter.plugin.eventBridge.ScriptEventBridgeImpl 
          return (T) new ScriptEventBridgeImpl();

          // Reached only for an id below 100 that has no case here. The AssertionError carries the
          // id.
          default: throw new AssertionError(id);
        }
      }

      /**
       * Cases 100 to 110. get() routes here when id / 100 equals 1. Ids 100 to 107 are the event
       * bridges collected by setOfEventBridgeRepository; 108 to 110 are feedback and plugin-config
       * sources.
       */
      @SuppressWarnings("unchecked")
      private T get1() {
        switch (id) {
          case 100: // com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository 
          return (T) DomainModuleProviders_ProvideDeviceEventBridgeFactory.provideDeviceEventBridge(singletonCImpl.bindPluginBridgeRepositoryProvider.get(), singletonCImpl.loggerImpl());

          case 101: // com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository 
          return (T) DomainModuleProviders_ProvideCommandCatalogEventBridgeFactory.provideCommandCatalogEventBridge(singletonCImpl.provideCommandCatalogSourceProvider.get(), singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.loggerImpl());

          case 102: // com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository 
          return (T) DomainModuleProviders_ProvideDiagnosticEventBridgeFactory.provideDiagnosticEventBridge(singletonCImpl.bindDiagnosticServiceRepositoryProvider.get(), singletonCImpl.loggerImpl());

          case 103: // com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository 
          // Adapts the shared FirmwareEventBridgeImpl (94) to EventBridgeRepository. The same
          // underlying object is also held by the firmware handler and UploadFirmware.
          return (T) DomainModuleProviders_ProvideFirmwareEventBridgeFactory.provideFirmwareEventBridge(singletonCImpl.firmwareEventBridgeImplProvider.get());

          case 104: // com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository 
          return (T) DomainModuleProviders_ProvideScriptEventBridgeFactory.provideScriptEventBridge(singletonCImpl.scriptEventBridgeImplProvider.get());

          case 105: // com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository 
          // The settings bridge reads the cached settings binding and locale repository, the same
          // ones SettingsChannelHandler and the settings view model use.
          return (T) DomainModuleProviders_ProvideSettingsEventBridgeFactory.provideSettingsEventBridge(singletonCImpl.bindAppSettingsRepositoryProvider.get(), singletonCImpl.provideAppLocaleRepositoryProvider.get(), singletonCImpl.loggerImpl());

          case 106: // com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository 
          return (T) DomainModuleProviders_ProvideCfgDataEventBridgeFactory.provideCfgDataEventBridge(singletonCImpl.cfgDataEventBridgeImplProvider.get());

          case 107: // com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository 
          return (T) DomainModuleProviders_ProvideAuthEventBridgeFactory.provideAuthEventBridge(singletonCImpl.provideAuthSessionProvider.get(), singletonCImpl.loggerImpl());

          case 108: // com.velmevo.configurator.domain.port.feedback.FeedbackSeenStore 
          return (T) DataModuleProviders_ProvideFeedbackSeenStoreFactory.provideFeedbackSeenStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 109: // com.velmevo.configurator.domain.repository.adapter.plugin.PluginManifestRepository 
          // Plugin manifests are parsed through a new GsonRepositoryImpl over the shared Gson.
          return (T) DataModuleProviders_ProvidePluginManifestRepositoryFactory.providePluginManifestRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.gsonRepositoryImpl());

          case 110: // com.velmevo.configurator.domain.port.plugin.PluginsConfigSource 
          return (T) DataModuleProviders_ProvidePluginsConfigSourceFactory.providePluginsConfigSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideGsonProvider.get(), singletonCImpl.loggerImpl());

          default: throw new AssertionError(id);
        }
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Integer division picks the switch half. For example, id 42 gives 0 and goes to get0, and
        // id 105 gives 1 and goes to get1's settings bridge. Any id of 200 or more, or a negative
        // id below -99, throws AssertionError.
        switch (id / 100) {
          case 0: return (T) get0();
          case 1: return (T) get1();
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Builds the retained-activity component. A SavedStateHandleHolder is required before build().
   */
  private static final class ActivityRetainedCBuilder implements App_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityRetainedC build() {
      // Missing holder fails here with IllegalStateException. The holder reaches initialize, which
      // builds no object from it.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Retained-activity scope. Its only binding is the ActivityRetainedLifecycle. Activity
   * components built from it keep references to both it and the root.
   */
  private static final class ActivityRetainedCImpl extends App_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // Cached per retained component, so getActivityRetainedLifecycle returns one lifecycle
      // object for the life of this component.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call yields a new activity builder sharing this retained component and the root.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    /**
     * Same id-dispatch scheme as the root's provider, with only id 0 defined. Any other id throws
     * AssertionError.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service components are built per Service, which must be non-null.
   */
  private static final class ServiceCBuilder implements App_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public App_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Holds only the root reference and defines no service-level bindings or injection methods of
   * its own.
   */
  private static final class ServiceCImpl extends App_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }
  }

  /**
   * Activity builder requiring a non-null Activity before build().
   */
  private static final class ActivityCBuilder implements App_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityC build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Activity scope. It injects MainActivity from root singletons and supplies the view-model key
   * map and builders Hilt uses to create view models for this activity and its fragments.
   */
  private static final class ActivityCImpl extends App_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Combines the view-model key map with a new ViewModelCBuilder. Each view model created
      // through this factory gets its own ViewModelCImpl built by that builder.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Thirteen entries keyed by class-name strings, one per view model in getHiltViewModelMap.
      // LazyClassKeyMap answers lookups by Class through those names. Adding a view model requires
      // an entry here and a matching provider in the view-model map.
      return LazyClassKeyMap.<Boolean>of(MapBuilder.<String, Boolean>newMapBuilder(13).put(AppSettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppSettingsViewModel_HiltModules.KeyModule.provide()).put(AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AuthViewModel_HiltModules.KeyModule.provide()).put(BleScanViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, BleScanViewModel_HiltModules.KeyModule.provide()).put(ChatPaneViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatPaneViewModel_HiltModules.KeyModule.provide()).put(ChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ChatViewModel_HiltModules.KeyModule.provide()).put(ConnectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, ConnectionViewModel_HiltModules.KeyModule.provide()).put(DeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DeviceViewModel_HiltModules.KeyModule.provide()).put(FeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FeedbackViewModel_HiltModules.KeyModule.provide()).put(MyFeedbackViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MyFeedbackViewModel_HiltModules.KeyModule.provide()).put(NotificationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NotificationViewModel_HiltModules.KeyModule.provide()).put(PluginNavigationViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, PluginNavigationViewModel_HiltModules.KeyModule.provide()).put(RemoteDeviceViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RemoteDeviceViewModel_HiltModules.KeyModule.provide()).put(RemoteFleetViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RemoteFleetViewModel_HiltModules.KeyModule.provide()).build());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * MainActivity receives the cached PluginViewRegistry and AndroidFileDialogs. These are the
     * same dialogs object that the dialog, project, diagnostic and firmware channel handlers use.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectPluginViewRegistry(instance, singletonCImpl.pluginViewRegistryProvider.get());
      MainActivity_MembersInjector.injectFileDialogs(instance, singletonCImpl.androidFileDialogsProvider.get());
      return instance;
    }

    /**
     * Builder for a view-model component. Both SavedStateHandle and ViewModelLifecycle must be set
     * before build(), or it throws IllegalStateException.
     */
    private static final class ViewModelCBuilder implements App_HiltComponents.ViewModelC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private SavedStateHandle savedStateHandle;

      private ViewModelLifecycle viewModelLifecycle;

      private ViewModelCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
      }

      @Override
      public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
        this.savedStateHandle = Preconditions.checkNotNull(handle);
        return this;
      }

      @Override
      public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
        this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
        return this;
      }

      @Override
      public App_HiltComponents.ViewModelC build() {
        Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
        Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
        return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
      }
    }

    /**
     * View builder under an activity. A non-null View is required.
     */
    private static final class ViewCBuilder implements App_HiltComponents.ViewC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private View view;

      private ViewCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
      }

      @Override
      public ViewCBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
      }

      @Override
      public App_HiltComponents.ViewC build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
      }
    }

    /**
     * View scope holding back-references only, with no bindings of its own.
     */
    private static final class ViewCImpl extends App_HiltComponents.ViewC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final ViewCImpl viewCImpl = this;

      ViewCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, View viewParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;


      }
    }

    /**
     * Fragment builder under an activity. A non-null Fragment is required.
     */
    private static final class FragmentCBuilder implements App_HiltComponents.FragmentC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private Fragment fragment;

      private FragmentCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
      }

      @Override
      public FragmentCBuilder fragment(Fragment fragment) {
        this.fragment = Preconditions.checkNotNull(fragment);
        return this;
      }

      @Override
      public App_HiltComponents.FragmentC build() {
        Preconditions.checkBuilderRequirement(fragment, Fragment.class);
        return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
      }
    }

    private static final class FragmentCImpl extends App_HiltComponents.FragmentC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl = this;

      FragmentCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          Fragment fragmentParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;


      }

      @Override
      public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
        // Fragments reuse the activity's factory, so they see the same thirteen view-model keys
        // and create view models through the same builder type.
        return activityCImpl.getHiltInternalFactoryFactory();
      }

      @Override
      public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
        // A new builder per call for views inside this fragment.
        return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
      }
    }

    private static final class ViewWithFragmentCBuilder implements App_HiltComponents.ViewWithFragmentC.Builder {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl;

      private View view;

      private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          FragmentCImpl fragmentCImpl) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.fragmentCImpl = fragmentCImpl;
      }

      @Override
      public ViewWithFragmentCBuilder view(View view) {
        this.view = Preconditions.checkNotNull(view);
        return this;
      }

      @Override
      public App_HiltComponents.ViewWithFragmentC build() {
        Preconditions.checkBuilderRequirement(view, View.class);
        return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
      }
    }

    /**
     * View-under-fragment scope holding back-references only.
     */
    private static final class ViewWithFragmentCImpl extends App_HiltComponents.ViewWithFragmentC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ActivityCImpl activityCImpl;

      private final FragmentCImpl fragmentCImpl;

      private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

      ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
          FragmentCImpl fragmentCImpl, View viewParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.activityCImpl = activityCImpl;
        this.fragmentCImpl = fragmentCImpl;


      }
    }

    /**
     * View-model scope. Its helper methods build use cases on each call over root singletons. Its
     * thirteen providers are plain SwitchingProviders without DoubleCheck, so each get()
     * constructs a new view model, and this code does not keep it.
     */
    private static final class ViewModelCImpl extends App_HiltComponents.ViewModelC {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl = this;

      Provider<AppSettingsViewModel> appSettingsViewModelProvider;

      Provider<AuthViewModel> authViewModelProvider;

      Provider<BleScanViewModel> bleScanViewModelProvider;

      Provider<ChatPaneViewModel> chatPaneViewModelProvider;

      Provider<ChatViewModel> chatViewModelProvider;

      Provider<ConnectionViewModel> connectionViewModelProvider;

      Provider<DeviceViewModel> deviceViewModelProvider;

      Provider<FeedbackViewModel> feedbackViewModelProvider;

      Provider<MyFeedbackViewModel> myFeedbackViewModelProvider;

      Provider<NotificationViewModel> notificationViewModelProvider;

      Provider<PluginNavigationViewModel> pluginNavigationViewModelProvider;

      Provider<RemoteDeviceViewModel> remoteDeviceViewModelProvider;

      Provider<RemoteFleetViewModel> remoteFleetViewModelProvider;

      ViewModelCImpl(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
          ViewModelLifecycle viewModelLifecycleParam) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;

        initialize(savedStateHandleParam, viewModelLifecycleParam);

      }

      GetDefaultLanguageUseCase getDefaultLanguageUseCase() {
        return new GetDefaultLanguageUseCase(singletonCImpl.provideAppLocaleRepositoryProvider.get());
      }

      GetAppSettingsUseCase getAppSettingsUseCase() {
        // GetAppSettings gets its own GetDefaultLanguageUseCase. Both read the cached settings and
        // locale repositories.
        return new GetAppSettingsUseCase(singletonCImpl.bindAppSettingsRepositoryProvider.get(), getDefaultLanguageUseCase());
      }

      ChangeLanguageUseCase changeLanguageUseCase() {
        return new ChangeLanguageUseCase(singletonCImpl.provideAppLocaleRepositoryProvider.get());
      }

      SaveAppSettingsUseCase saveAppSettingsUseCase() {
        // Saving settings carries a ChangeLanguageUseCase over the same locale repository the chat
        // prompt builder and i18n handler read.
        return new SaveAppSettingsUseCase(singletonCImpl.bindAppSettingsRepositoryProvider.get(), changeLanguageUseCase());
      }

      SignIn signIn() {
        // SignIn shares AuthProvider, TokenStorage and AuthSession with the App's restore use
        // case, so a sign-in updates the same session that KeepSessionAlive and the auth channel
        // read.
        return new SignIn(singletonCImpl.provideAuthProvider.get(), singletonCImpl.parseAuthToken(), singletonCImpl.provideTokenStorageProvider.get(), singletonCImpl.provideAuthSessionProvider.get(), singletonCImpl.loggerImpl());
      }

      SignOut signOut() {
        return new SignOut(singletonCImpl.provideAuthProvider.get(), singletonCImpl.provideTokenStorageProvider.get(), singletonCImpl.provideAuthSessionProvider.get(), singletonCImpl.loggerImpl());
      }

      ScanBleDevicesUseCase scanBleDevicesUseCase() {
        return new ScanBleDevicesUseCase(singletonCImpl.provideBleScanRepositoryProvider.get());
      }

      RequestPermissionUseCase requestPermissionUseCase() {
        return new RequestPermissionUseCase(singletonCImpl.providePermissionsCheckerProvider.get());
      }

      StartBluetoothMonitorUseCase startBluetoothMonitorUseCase() {
        return new StartBluetoothMonitorUseCase(singletonCImpl.provideBluetoothMonitorProvider.get());
      }

      StartUsbMonitorUseCase startUsbMonitorUseCase() {
        // The USB monitor use case also receives a new DisconnectDeviceUseCase and the shared app
        // state, alongside the cached monitor.
        return new StartUsbMonitorUseCase(singletonCImpl.provideUsbMonitorProvider.get(), singletonCImpl.disconnectDeviceUseCase(), singletonCImpl.bindAppStateRepositoryProvider.get());
      }

      StopUsbMonitorUseCase stopUsbMonitorUseCase() {
        return new StopUsbMonitorUseCase(singletonCImpl.provideUsbMonitorProvider.get());
      }

      ObserveConnectionUseCase observeConnectionUseCase() {
        return new ObserveConnectionUseCase(singletonCImpl.bindConnectionManagerRepositoryProvider.get());
      }

      ObserveDeviceStatus observeDeviceStatus() {
        // ObserveDeviceStatus reads the shared ReconnectAfterLinkLoss, the same instance the App
        // received at startup.
        return new ObserveDeviceStatus(singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.reconnectAfterLinkLossProvider.get());
      }

      ObserveStatusValuesUseCase observeStatusValuesUseCase() {
        // Status polling gets three new parsers and a logger over the shared connection manager.
        return new ObserveStatusValuesUseCase(singletonCImpl.bindConnectionManagerRepositoryProvider.get(), new StatusResponseParserImpl(), new StatusValueParserImpl(), new GalileoTagParserImpl(), singletonCImpl.loggerImpl());
      }

      SubmitFeedback submitFeedback() {
        // Requesting SubmitFeedback forces FeedbackDiagnostics (81) and, through it, the plugin
        // container manager (82) if they have not been built yet.
        return new SubmitFeedback(singletonCImpl.provideFeedbackApiProvider.get(), singletonCImpl.provideFeedbackQueueProvider.get(), singletonCImpl.provideFeedbackDiagnosticsProvider.get(), singletonCImpl.provideAuthSessionProvider.get(), singletonCImpl.provideTimeSourceProvider.get(), singletonCImpl.loggerImpl());
      }

      LoadFeedbackThread loadFeedbackThread() {
        return new LoadFeedbackThread(singletonCImpl.provideFeedbackApiProvider.get());
      }

      PostFeedbackReply postFeedbackReply() {
        return new PostFeedbackReply(singletonCImpl.provideFeedbackApiProvider.get(), singletonCImpl.provideFeedbackDiagnosticsProvider.get(), singletonCImpl.loggerImpl());
      }

      LoadPluginManifestsUseCase loadPluginManifestsUseCase() {
        return new LoadPluginManifestsUseCase(singletonCImpl.providePluginManifestRepositoryProvider.get());
      }

      ResolveSlots resolveSlots() {
        return new ResolveSlots(singletonCImpl.loggerImpl());
      }

      BuildNavEntries buildNavEntries() {
        // BuildNavEntries wraps its own new ResolveSlots.
        return new BuildNavEntries(resolveSlots());
      }

      ObserveDeviceFamily observeDeviceFamily() {
        return new ObserveDeviceFamily(singletonCImpl.bindAppStateRepositoryProvider.get());
      }

      ObserveConnectionTransport observeConnectionTransport() {
        return new ObserveConnectionTransport(singletonCImpl.bindAppStateRepositoryProvider.get());
      }

      InitPluginContainersUseCase initPluginContainersUseCase() {
        // Init, activate and destroy use the same cached plugin container manager, so containers
        // created by one are the ones the others act on.
        return new InitPluginContainersUseCase(singletonCImpl.providePluginContainerManagerRepositoryProvider.get());
      }

      ActivatePluginUseCase activatePluginUseCase() {
        return new ActivatePluginUseCase(singletonCImpl.providePluginContainerManagerRepositoryProvider.get());
      }

      DestroyPluginsUseCase destroyPluginsUseCase() {
        return new DestroyPluginsUseCase(singletonCImpl.providePluginContainerManagerRepositoryProvider.get());
      }

      StartEventBridgesUseCase startEventBridgesUseCase() {
        // Start and stop each get a newly built set, but both contain the same eight cached
        // bridges, so stopping affects the bridges that were started.
        return new StartEventBridgesUseCase(singletonCImpl.setOfEventBridgeRepository());
      }

      StopEventBridgesUseCase stopEventBridgesUseCase() {
        return new StopEventBridgesUseCase(singletonCImpl.setOfEventBridgeRepository());
      }

      RenameRemoteDevice renameRemoteDevice() {
        return new RenameRemoteDevice(singletonCImpl.provideRemoteApiProvider.get(), singletonCImpl.bindAppStateRepositoryProvider.get());
      }

      @SuppressWarnings("unchecked")
      private void initialize(final SavedStateHandle savedStateHandleParam,
          final ViewModelLifecycle viewModelLifecycleParam) {
        // One SwitchingProvider per view model, ids 0 to 12 matching the cases in get(). No
        // DoubleCheck wrapper, so each get() constructs anew.
        this.appSettingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
        this.authViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
        this.bleScanViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
        this.chatPaneViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
        this.chatViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
        this.connectionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
        this.deviceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
        this.feedbackViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
        this.myFeedbackViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
        this.notificationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
        this.pluginNavigationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
        this.remoteDeviceViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
        this.remoteFleetViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      }

      @Override
      public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
        // Maps each view-model class name to its provider through a raw Provider cast. The keys
        // and count must match getViewModelKeys in ActivityCImpl.
        return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(13).put(AppSettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) appSettingsViewModelProvider)).put(AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) authViewModelProvider)).put(BleScanViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) bleScanViewModelProvider)).put(ChatPaneViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chatPaneViewModelProvider)).put(ChatViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) chatViewModelProvider)).put(ConnectionViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) connectionViewModelProvider)).put(DeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) deviceViewModelProvider)).put(FeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) feedbackViewModelProvider)).put(MyFeedbackViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) myFeedbackViewModelProvider)).put(NotificationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) notificationViewModelProvider)).put(PluginNavigationViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) pluginNavigationViewModelProvider)).put(RemoteDeviceViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) remoteDeviceViewModelProvider)).put(RemoteFleetViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) remoteFleetViewModelProvider)).build());
      }

      @Override
      public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
        // Empty because no view model here uses assisted construction.
        return Collections.<Class<?>, Object>emptyMap();
      }

      /**
       * Id-dispatch provider for view models. The ViewModelCImpl reference supplies use-case
       * helpers and singletonCImpl supplies shared singletons.
       */
      private static final class SwitchingProvider<T> implements Provider<T> {
        private final SingletonCImpl singletonCImpl;

        private final ActivityRetainedCImpl activityRetainedCImpl;

        private final ViewModelCImpl viewModelCImpl;

        private final int id;

        SwitchingProvider(SingletonCImpl singletonCImpl,
            ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
          this.singletonCImpl = singletonCImpl;
          this.activityRetainedCImpl = activityRetainedCImpl;
          this.viewModelCImpl = viewModelCImpl;
          this.id = id;
        }

        @SuppressWarnings("unchecked")
        @Override
        public T get() {
          switch (id) {
            case 0: // com.velmevo.configurator.vms.AppSettingsViewModel 
            return (T) new AppSettingsViewModel(viewModelCImpl.getAppSettingsUseCase(), viewModelCImpl.saveAppSettingsUseCase());

            case 1: // com.velmevo.configurator.vms.AuthViewModel 
            // AuthViewModel reads the shared AuthSession directly, besides new SignIn and SignOut
            // use cases.
            return (T) new AuthViewModel(viewModelCImpl.signIn(), viewModelCImpl.signOut(), singletonCImpl.provideAuthSessionProvider.get());

            case 2: // com.velmevo.configurator.vms.BleScanViewModel 
            return (T) new BleScanViewModel(viewModelCImpl.scanBleDevicesUseCase(), viewModelCImpl.requestPermissionUseCase(), viewModelCImpl.startBluetoothMonitorUseCase());

            case 3: // com.velmevo.configurator.vms.ChatPaneViewModel 
            return (T) new ChatPaneViewModel(singletonCImpl.provideChatPaneWidthProvider.get());

            case 4: // com.velmevo.configurator.vms.ChatViewModel 
            // The cached AndroidFileDialogs is passed twice, for two parameters, so one object
            // fills both roles. ConnectAndInit-style use cases are absent; chat uses only cached
            // chat singletons plus a logger.
            return (T) new ChatViewModel(singletonCImpl.provideSendChatMessageProvider.get(), singletonCImpl.provideChatStoreProvider.get(), singletonCImpl.provideEnsureChatModelProvider.get(), singletonCImpl.provideLlmCatalogProvider.get(), singletonCImpl.provideChatImagesProvider.get(), singletonCImpl.androidFileDialogsProvider.get(), singletonCImpl.provideVoiceRecorderProvider.get(), singletonCImpl.provideAudioTranscriberProvider.get(), singletonCImpl.androidFileDialogsProvider.get(), singletonCImpl.provideChatRatingsProvider.get(), singletonCImpl.loggerImpl(), singletonCImpl.provideAppLocaleRepositoryProvider.get());

            case 5: // com.velmevo.configurator.vms.ConnectionViewModel 
            // ConnectionViewModel gets a new ConnectAndInit from the unscoped provider and the
            // shared ReconnectAfterLinkLoss, whose own Lazy holds a different ConnectAndInit
            // instance. Both work over the same connection manager and app state.
            return (T) new ConnectionViewModel(viewModelCImpl.startUsbMonitorUseCase(), viewModelCImpl.stopUsbMonitorUseCase(), singletonCImpl.disconnectDeviceUseCase(), viewModelCImpl.observeConnectionUseCase(), singletonCImpl.connectAndInitDeviceUseCaseProvider.get(), singletonCImpl.bindAppStateRepositoryProvider.get(), singletonCImpl.hostNotificationsImplProvider.get(), singletonCImpl.androidUiMessagesProvider.get(), singletonCImpl.provideLastDeviceStorageProvider.get(), singletonCImpl.provideDevicePasswordStorageProvider.get(), singletonCImpl.reconnectAfterLinkLossProvider.get(), viewModelCImpl.observeDeviceStatus(), singletonCImpl.provideUsbDevicesProvider.get());

            case 6: // com.velmevo.configurator.vms.DeviceViewModel 
            return (T) new DeviceViewModel(singletonCImpl.bindAppStateRepositoryProvider.get(), viewModelCImpl.observeStatusValuesUseCase());

            case 7: // com.velmevo.configurator.vms.FeedbackViewModel 
            // Feedback shares ImageAttachments, dialogs, notifications and UI messages with the
            // other view models. Only SubmitFeedback is built for this view model.
            return (T) new FeedbackViewModel(viewModelCImpl.submitFeedback(), singletonCImpl.provideImageAttachmentsProvider.get(), singletonCImpl.androidFileDialogsProvider.get(), singletonCImpl.hostNotificationsImplProvider.get(), singletonCImpl.androidUiMessagesProvider.get());

            case 8: // com.velmevo.configurator.vms.MyFeedbackViewModel 
            return (T) new MyFeedbackViewModel(singletonCImpl.provideFeedbackApiProvider.get(), viewModelCImpl.loadFeedbackThread(), viewModelCImpl.postFeedbackReply(), singletonCImpl.provideFeedbackSeenStoreProvider.get(), singletonCImpl.provideAuthSessionProvider.get(), singletonCImpl.provideImageAttachmentsProvider.get(), singletonCImpl.androidFileDialogsProvider.get(), singletonCImpl.androidUiMessagesProvider.get());

            case 9: // com.velmevo.configurator.vms.NotificationViewModel 
            return (T) new NotificationViewModel(singletonCImpl.hostNotificationsImplProvider.get());

            case 10: // com.velmevo.configurator.vms.PluginNavigationViewModel 
            // Plugin navigation combines manifest loading, nav-entry building, device-family and
            // transport observation, the container lifecycle use cases, the event-bridge start and
            // stop use cases, the shared view registry and the shared PluginUiStateImpl that the
            // "ui" channel handler also writes.
            return (T) new PluginNavigationViewModel(viewModelCImpl.loadPluginManifestsUseCase(), singletonCImpl.providePluginsConfigSourceProvider.get(), viewModelCImpl.buildNavEntries(), viewModelCImpl.observeDeviceFamily(), viewModelCImpl.observeConnectionTransport(), viewModelCImpl.initPluginContainersUseCase(), viewModelCImpl.activatePluginUseCase(), viewModelCImpl.destroyPluginsUseCase(), viewModelCImpl.startEventBridgesUseCase(), viewModelCImpl.stopEventBridgesUseCase(), singletonCImpl.pluginViewRegistryProvider.get(), singletonCImpl.pluginUiStateImplProvider.get(), singletonCImpl.loggerImpl());

            case 11: // com.velmevo.configurator.vms.RemoteDeviceViewModel 
            return (T) new RemoteDeviceViewModel(viewModelCImpl.renameRemoteDevice());

            case 12: // com.velmevo.configurator.vms.RemoteFleetViewModel 
            // RemoteFleetViewModel uses the cached RemoteApi, the same one behind
            // ReadRemoteDeviceInfo and RenameRemoteDevice.
            return (T) new RemoteFleetViewModel(singletonCImpl.provideRemoteApiProvider.get(), singletonCImpl.provideAuthSessionProvider.get());

            // An id outside 0 to 12 throws AssertionError carrying the id.
            default: throw new AssertionError(id);
          }
        }
      }
    }
  }
}
