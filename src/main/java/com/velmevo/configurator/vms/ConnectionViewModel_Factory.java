/*
 * Builds ConnectionViewModel instances for Dagger. The private constructor stores one Provider per
 * view model dependency, and create is the only way to get a factory. Each get() call reads every
 * provider and passes the values to newInstance, which calls the ConnectionViewModel constructor.
 * The thirteen providers keep the same order in the fields, constructor, create, get and
 * newInstance. Any dependency added to the view model must be threaded through all five places in
 * that order.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.device.UsbDevices;
import com.velmevo.configurator.domain.port.shell.NotificationSender;
import com.velmevo.configurator.domain.repository.AppStateRepository;
import com.velmevo.configurator.domain.repository.DevicePasswordStorage;
import com.velmevo.configurator.domain.repository.LastDeviceStorage;
import com.velmevo.configurator.domain.usecase.connection.ConnectAndInitDeviceUseCase;
import com.velmevo.configurator.domain.usecase.connection.DisconnectDeviceUseCase;
import com.velmevo.configurator.domain.usecase.connection.ObserveConnectionUseCase;
import com.velmevo.configurator.domain.usecase.connection.ReconnectAfterLinkLoss;
import com.velmevo.configurator.domain.usecase.receivers.StartUsbMonitorUseCase;
import com.velmevo.configurator.domain.usecase.receivers.StopUsbMonitorUseCase;
import com.velmevo.configurator.domain.usecase.shell.ObserveDeviceStatus;
import com.velmevo.configurator.ui.UiMessages;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConnectionViewModel_Factory implements Factory<ConnectionViewModel> {
  /**
   * Providers are held, not resolved values, so every get() asks each one again. Whether that
   * returns a shared or a fresh object depends on how each dependency is bound.
   */
  private final Provider<StartUsbMonitorUseCase> startUsbMonitorUseCaseProvider;

  private final Provider<StopUsbMonitorUseCase> stopUsbMonitorUseCaseProvider;

  private final Provider<DisconnectDeviceUseCase> disconnectDeviceUseCaseProvider;

  private final Provider<ObserveConnectionUseCase> observeConnectionUseCaseProvider;

  /**
   * Named connectAndInitDeviceProvider, while the matching newInstance parameter is
   * connectAndInitDeviceUseCase. Only their position ties the two together.
   */
  private final Provider<ConnectAndInitDeviceUseCase> connectAndInitDeviceProvider;

  private final Provider<AppStateRepository> appStateRepositoryProvider;

  /**
   * Passed to the view model as its notifications parameter. FeedbackViewModel_Factory receives
   * the same NotificationSender type.
   */
  private final Provider<NotificationSender> notificationsProvider;

  private final Provider<UiMessages> messagesProvider;

  private final Provider<LastDeviceStorage> lastDeviceStorageProvider;

  private final Provider<DevicePasswordStorage> devicePasswordsProvider;

  private final Provider<ReconnectAfterLinkLoss> reconnectProvider;

  private final Provider<ObserveDeviceStatus> observeDeviceStatusProvider;

  /**
   * Supplies the UsbDevices port, which reaches the view model through the parameter named
   * observeUsbDevices.
   */
  private final Provider<UsbDevices> observeUsbDevicesProvider;

  /**
   * Only stores the thirteen providers and calls none of them, so no dependency is built until
   * get() runs.
   */
  private ConnectionViewModel_Factory(Provider<StartUsbMonitorUseCase> startUsbMonitorUseCaseProvider,
      Provider<StopUsbMonitorUseCase> stopUsbMonitorUseCaseProvider,
      Provider<DisconnectDeviceUseCase> disconnectDeviceUseCaseProvider,
      Provider<ObserveConnectionUseCase> observeConnectionUseCaseProvider,
      Provider<ConnectAndInitDeviceUseCase> connectAndInitDeviceProvider,
      Provider<AppStateRepository> appStateRepositoryProvider,
      Provider<NotificationSender> notificationsProvider, Provider<UiMessages> messagesProvider,
      Provider<LastDeviceStorage> lastDeviceStorageProvider,
      Provider<DevicePasswordStorage> devicePasswordsProvider,
      Provider<ReconnectAfterLinkLoss> reconnectProvider,
      Provider<ObserveDeviceStatus> observeDeviceStatusProvider,
      Provider<UsbDevices> observeUsbDevicesProvider) {
    this.startUsbMonitorUseCaseProvider = startUsbMonitorUseCaseProvider;
    this.stopUsbMonitorUseCaseProvider = stopUsbMonitorUseCaseProvider;
    this.disconnectDeviceUseCaseProvider = disconnectDeviceUseCaseProvider;
    this.observeConnectionUseCaseProvider = observeConnectionUseCaseProvider;
    this.connectAndInitDeviceProvider = connectAndInitDeviceProvider;
    this.appStateRepositoryProvider = appStateRepositoryProvider;
    this.notificationsProvider = notificationsProvider;
    this.messagesProvider = messagesProvider;
    this.lastDeviceStorageProvider = lastDeviceStorageProvider;
    this.devicePasswordsProvider = devicePasswordsProvider;
    this.reconnectProvider = reconnectProvider;
    this.observeDeviceStatusProvider = observeDeviceStatusProvider;
    this.observeUsbDevicesProvider = observeUsbDevicesProvider;
  }

  @Override
  public ConnectionViewModel get() {
    // Resolves the providers left to right in parameter order and returns a new
    // ConnectionViewModel on every call. If any provider throws, the later providers are never
    // asked and no view model is built.
    return newInstance(startUsbMonitorUseCaseProvider.get(), stopUsbMonitorUseCaseProvider.get(), disconnectDeviceUseCaseProvider.get(), observeConnectionUseCaseProvider.get(), connectAndInitDeviceProvider.get(), appStateRepositoryProvider.get(), notificationsProvider.get(), messagesProvider.get(), lastDeviceStorageProvider.get(), devicePasswordsProvider.get(), reconnectProvider.get(), observeDeviceStatusProvider.get(), observeUsbDevicesProvider.get());
  }

  /**
   * Returns a new factory around the given providers on each call and caches nothing. The
   * key-module factories below differ: they hand out one held instance.
   */
  public static ConnectionViewModel_Factory create(
      Provider<StartUsbMonitorUseCase> startUsbMonitorUseCaseProvider,
      Provider<StopUsbMonitorUseCase> stopUsbMonitorUseCaseProvider,
      Provider<DisconnectDeviceUseCase> disconnectDeviceUseCaseProvider,
      Provider<ObserveConnectionUseCase> observeConnectionUseCaseProvider,
      Provider<ConnectAndInitDeviceUseCase> connectAndInitDeviceProvider,
      Provider<AppStateRepository> appStateRepositoryProvider,
      Provider<NotificationSender> notificationsProvider,
      Provider<UiMessages> messagesProvider,
      Provider<LastDeviceStorage> lastDeviceStorageProvider,
      Provider<DevicePasswordStorage> devicePasswordsProvider,
      Provider<ReconnectAfterLinkLoss> reconnectProvider,
      Provider<ObserveDeviceStatus> observeDeviceStatusProvider,
      Provider<UsbDevices> observeUsbDevicesProvider) {
    return new ConnectionViewModel_Factory(startUsbMonitorUseCaseProvider, stopUsbMonitorUseCaseProvider, disconnectDeviceUseCaseProvider, observeConnectionUseCaseProvider, connectAndInitDeviceProvider, appStateRepositoryProvider, notificationsProvider, messagesProvider, lastDeviceStorageProvider, devicePasswordsProvider, reconnectProvider, observeDeviceStatusProvider, observeUsbDevicesProvider);
  }

  /**
   * Builds the view model from dependencies that are already resolved, with no providers involved.
   * All thirteen parameter types differ, so an argument passed out of order fails to compile
   * rather than slipping through.
   */
  public static ConnectionViewModel newInstance(StartUsbMonitorUseCase startUsbMonitorUseCase,
      StopUsbMonitorUseCase stopUsbMonitorUseCase,
      DisconnectDeviceUseCase disconnectDeviceUseCase,
      ObserveConnectionUseCase observeConnectionUseCase,
      ConnectAndInitDeviceUseCase connectAndInitDeviceUseCase,
      AppStateRepository appStateRepository, NotificationSender notifications, UiMessages messages,
      LastDeviceStorage lastDeviceStorage, DevicePasswordStorage devicePasswords,
      ReconnectAfterLinkLoss reconnect, ObserveDeviceStatus observeDeviceStatus,
      UsbDevices observeUsbDevices) {
    return new ConnectionViewModel(startUsbMonitorUseCase, stopUsbMonitorUseCase, disconnectDeviceUseCase, observeConnectionUseCase, connectAndInitDeviceUseCase, appStateRepository, notifications, messages, lastDeviceStorage, devicePasswords, reconnect, observeDeviceStatus, observeUsbDevices);
  }
}
