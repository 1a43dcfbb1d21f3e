/*
 * Produces a FirmwareCatalog for Dagger by passing a Gson and a LoggerRepository from their
 * providers to the companion's provideFirmwareCatalog.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.firmware.FirmwareCatalog;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideFirmwareCatalogFactory implements Factory<FirmwareCatalog> {
  private final Provider<Gson> gsonProvider;

  private final Provider<LoggerRepository> logProvider;

  private ContractModule_Companion_ProvideFirmwareCatalogFactory(Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
  }

  @Override
  public FirmwareCatalog get() {
    // Gson is read before the logger, matching the companion method's parameter order, and both
    // are fetched again on every call because nothing is cached here.
    return provideFirmwareCatalog(gsonProvider.get(), logProvider.get());
  }

  public static ContractModule_Companion_ProvideFirmwareCatalogFactory create(
      Provider<Gson> gsonProvider, Provider<LoggerRepository> logProvider) {
    return new ContractModule_Companion_ProvideFirmwareCatalogFactory(gsonProvider, logProvider);
  }

  public static FirmwareCatalog provideFirmwareCatalog(Gson gson, LoggerRepository log) {
    // A null catalog is rejected with a NullPointerException, so a FirmwareCatalog obtained
    // through get is never null.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideFirmwareCatalog(gson, log));
  }
}
