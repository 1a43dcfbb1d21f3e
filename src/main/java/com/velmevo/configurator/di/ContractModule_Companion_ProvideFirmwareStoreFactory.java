/*
 * Produces a FirmwareStore for Dagger by passing a Context and a LoggerRepository to the
 * companion's provideFirmwareStore and refusing a null result.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.firmware.FirmwareStore;
import com.velmevo.configurator.domain.repository.LoggerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideFirmwareStoreFactory implements Factory<FirmwareStore> {
  private final Provider<Context> contextProvider;

  private final Provider<LoggerRepository> logProvider;

  private ContractModule_Companion_ProvideFirmwareStoreFactory(Provider<Context> contextProvider,
      Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public FirmwareStore get() {
    // Each get asks both providers and calls the companion method again; the factory never stores
    // what it returns, so reuse of one store can only come from the companion method or from
    // whoever holds the result.
    return provideFirmwareStore(contextProvider.get(), logProvider.get());
  }

  public static ContractModule_Companion_ProvideFirmwareStoreFactory create(
      Provider<Context> contextProvider, Provider<LoggerRepository> logProvider) {
    // create resolves nothing; the providers are only called inside get.
    return new ContractModule_Companion_ProvideFirmwareStoreFactory(contextProvider, logProvider);
  }

  public static FirmwareStore provideFirmwareStore(Context context, LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideFirmwareStore(context, log));
  }
}
