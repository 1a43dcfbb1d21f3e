/*
 * Builds BleScanViewModel instances for Dagger from three use cases: scanning for BLE devices,
 * requesting permissions and starting the Bluetooth monitor. create keeps the three providers.
 * Each get() draws one value from each provider and passes them to newInstance, which calls the
 * constructor. No instance is cached, so each call yields a new view model.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.usecase.bleScan.ScanBleDevicesUseCase;
import com.velmevo.configurator.domain.usecase.permissions.RequestPermissionUseCase;
import com.velmevo.configurator.domain.usecase.receivers.StartBluetoothMonitorUseCase;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class BleScanViewModel_Factory implements Factory<BleScanViewModel> {
  private final Provider<ScanBleDevicesUseCase> scanBleDevicesUseCaseProvider;

  private final Provider<RequestPermissionUseCase> permissionsCheckerUseCaseProvider;

  private final Provider<StartBluetoothMonitorUseCase> startBluetoothMonitorUseCaseProvider;

  private BleScanViewModel_Factory(
      Provider<ScanBleDevicesUseCase> scanBleDevicesUseCaseProvider,
      Provider<RequestPermissionUseCase> permissionsCheckerUseCaseProvider,
      Provider<StartBluetoothMonitorUseCase> startBluetoothMonitorUseCaseProvider) {
    this.scanBleDevicesUseCaseProvider = scanBleDevicesUseCaseProvider;
    this.permissionsCheckerUseCaseProvider = permissionsCheckerUseCaseProvider;
    this.startBluetoothMonitorUseCaseProvider = startBluetoothMonitorUseCaseProvider;
  }

  @Override
  public BleScanViewModel get() {
    // Arguments go in the order scan, permission, Bluetooth monitor, which matches the
    // constructor. All three types differ, so swapping two arguments would fail to compile rather
    // than pass the wrong object.
    return newInstance(scanBleDevicesUseCaseProvider.get(), permissionsCheckerUseCaseProvider.get(), startBluetoothMonitorUseCaseProvider.get());
  }

  public static BleScanViewModel_Factory create(
      Provider<ScanBleDevicesUseCase> scanBleDevicesUseCaseProvider,
      Provider<RequestPermissionUseCase> permissionsCheckerUseCaseProvider,
      Provider<StartBluetoothMonitorUseCase> startBluetoothMonitorUseCaseProvider) {
    return new BleScanViewModel_Factory(scanBleDevicesUseCaseProvider, permissionsCheckerUseCaseProvider, startBluetoothMonitorUseCaseProvider);
  }

  /**
   * Lets a caller build the view model without providers when all three use cases are already at
   * hand.
   */
  public static BleScanViewModel newInstance(ScanBleDevicesUseCase scanBleDevicesUseCase,
      RequestPermissionUseCase permissionsCheckerUseCase,
      StartBluetoothMonitorUseCase startBluetoothMonitorUseCase) {
    return new BleScanViewModel(scanBleDevicesUseCase, permissionsCheckerUseCase, startBluetoothMonitorUseCase);
  }
}
