/*
 * Supplies a UsbMonitorRepository by handing a Context and a DeviceFilterRepository to
 * DataModuleProviders.INSTANCE.provideUsbMonitor. Both come from providers that are resolved
 * afresh on every get.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.localRepository.DeviceFilterRepository;
import com.velmevo.configurator.domain.repository.receivers.UsbMonitorRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideUsbMonitorFactory implements Factory<UsbMonitorRepository> {
  private final Provider<Context> contextProvider;

  /**
   * This has the same type as the filter input of the UsbDevices factory, so the monitor and the
   * device list both depend on a DeviceFilterRepository.
   */
  private final Provider<DeviceFilterRepository> filterProvider;

  private DataModuleProviders_ProvideUsbMonitorFactory(Provider<Context> contextProvider,
      Provider<DeviceFilterRepository> filterProvider) {
    this.contextProvider = contextProvider;
    this.filterProvider = filterProvider;
  }

  @Override
  public UsbMonitorRepository get() {
    return provideUsbMonitor(contextProvider.get(), filterProvider.get());
  }

  public static DataModuleProviders_ProvideUsbMonitorFactory create(
      Provider<Context> contextProvider, Provider<DeviceFilterRepository> filterProvider) {
    return new DataModuleProviders_ProvideUsbMonitorFactory(contextProvider, filterProvider);
  }

  public static UsbMonitorRepository provideUsbMonitor(Context context,
      DeviceFilterRepository filter) {
    // A null from the module method is turned into a NullPointerException before anything is
    // returned.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideUsbMonitor(context, filter));
  }
}
