/*
 * Supplies a BluetoothMonitorRepository to Dagger, made from a Context by
 * DataModuleProviders.provideBluetoothMonitor.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.receivers.BluetoothMonitorRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideBluetoothMonitorFactory implements Factory<BluetoothMonitorRepository> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideBluetoothMonitorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public BluetoothMonitorRepository get() {
    // A fresh Context lookup and module call happen on every get; this factory caches nothing.
    return provideBluetoothMonitor(contextProvider.get());
  }

  public static DataModuleProviders_ProvideBluetoothMonitorFactory create(
      Provider<Context> contextProvider) {
    // create only stores the provider; nothing runs until get.
    return new DataModuleProviders_ProvideBluetoothMonitorFactory(contextProvider);
  }

  public static BluetoothMonitorRepository provideBluetoothMonitor(Context context) {
    // A null monitor from the module method becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideBluetoothMonitor(context));
  }
}
