/*
 * Supplies UsbDevices from a Context, a DeviceFilterRepository and a UsbMonitorRepository, passed
 * in that order to DataModuleProviders.INSTANCE.provideUsbDevices. The monitor input is the type
 * the UsbMonitor factory builds from the same Context and filter types. The graph must therefore
 * be able to supply a monitor before it can supply UsbDevices.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.localRepository.DeviceFilterRepository;
import com.velmevo.configurator.domain.port.device.UsbDevices;
import com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideUsbDevicesFactory implements Factory<UsbDevices> {
  private final Provider<Context> contextProvider;

  private final Provider<DeviceFilterRepository> filterProvider;

  private final Provider<UsbMonitorRepository> monitorProvider;

  private DataModuleProviders_ProvideUsbDevicesFactory(Provider<Context> contextProvider,
      Provider<DeviceFilterRepository> filterProvider,
      Provider<UsbMonitorRepository> monitorProvider) {
    this.contextProvider = contextProvider;
    this.filterProvider = filterProvider;
    this.monitorProvider = monitorProvider;
  }

  @Override
  public UsbDevices get() {
    // The three providers are queried left to right on each call: context, then filter, then
    // monitor.
    return provideUsbDevices(contextProvider.get(), filterProvider.get(), monitorProvider.get());
  }

  public static DataModuleProviders_ProvideUsbDevicesFactory create(
      Provider<Context> contextProvider, Provider<DeviceFilterRepository> filterProvider,
      Provider<UsbMonitorRepository> monitorProvider) {
    return new DataModuleProviders_ProvideUsbDevicesFactory(contextProvider, filterProvider, monitorProvider);
  }

  public static UsbDevices provideUsbDevices(Context context, DeviceFilterRepository filter,
      UsbMonitorRepository monitor) {
    // A null result from the module method raises a NullPointerException instead of being
    // returned.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideUsbDevices(context, filter, monitor));
  }
}
