/*
 * Dagger Factory that builds an EventBridgeRepository by taking a CommandCatalogSource, an
 * AppStateRepository and a LoggerRepository from its providers and passing them to
 * DomainModuleProviders.INSTANCE.provideCommandCatalogEventBridge. The constructor is private, so
 * a factory can only be obtained through create. Both get and the static provide method end in the
 * same null check.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.contract.CommandCatalogSource;
import com.velmevo.configurator.domain.repository.AppStateRepository;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.adapter.plugin.eventBridge.EventBridgeRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideCommandCatalogEventBridgeFactory implements Factory<EventBridgeRepository> {
  private final Provider<CommandCatalogSource> catalogProvider;

  private final Provider<AppStateRepository> appStateProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideCommandCatalogEventBridgeFactory(
      Provider<CommandCatalogSource> catalogProvider, Provider<AppStateRepository> appStateProvider,
      Provider<LoggerRepository> logProvider) {
    this.catalogProvider = catalogProvider;
    this.appStateProvider = appStateProvider;
    this.logProvider = logProvider;
  }

  @Override
  public EventBridgeRepository get() {
    // All three providers are resolved again on every call, in the module method's parameter
    // order. Whether callers share one bridge or get a new one therefore depends on the providers
    // given to create and on the module method.
    return provideCommandCatalogEventBridge(catalogProvider.get(), appStateProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideCommandCatalogEventBridgeFactory create(
      Provider<CommandCatalogSource> catalogProvider,
      Provider<AppStateRepository> appStateProvider, Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideCommandCatalogEventBridgeFactory(catalogProvider, appStateProvider, logProvider);
  }

  public static EventBridgeRepository provideCommandCatalogEventBridge(
      CommandCatalogSource catalog, AppStateRepository appState, LoggerRepository log) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so get never hands null to an injection site.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideCommandCatalogEventBridge(catalog, appState, log));
  }
}
