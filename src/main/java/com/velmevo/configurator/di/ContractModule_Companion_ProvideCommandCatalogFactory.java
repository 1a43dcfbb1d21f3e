/*
 * Supplies a CommandCatalogChannelHandler to Dagger: get reads a Context, a Gson, an
 * AppStateRepository and a LoggerRepository from their providers and passes them to the module
 * companion's provideCommandCatalog. The handler it yields is the type that the command catalog
 * handler and source factories in this package take as their input.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.adapter.contract.CommandCatalogChannelHandler;
import com.velmevo.configurator.domain.repository.AppStateRepository;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideCommandCatalogFactory implements Factory<CommandCatalogChannelHandler> {
  private final Provider<Context> contextProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AppStateRepository> appStateProvider;

  private final Provider<LoggerRepository> logProvider;

  private ContractModule_Companion_ProvideCommandCatalogFactory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<AppStateRepository> appStateProvider,
      Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.appStateProvider = appStateProvider;
    this.logProvider = logProvider;
  }

  @Override
  public CommandCatalogChannelHandler get() {
    // All four providers are asked on every call and nothing is cached here, so each get builds a
    // new handler unless the companion method itself reuses one.
    return provideCommandCatalog(contextProvider.get(), gsonProvider.get(), appStateProvider.get(), logProvider.get());
  }

  public static ContractModule_Companion_ProvideCommandCatalogFactory create(
      Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<AppStateRepository> appStateProvider, Provider<LoggerRepository> logProvider) {
    return new ContractModule_Companion_ProvideCommandCatalogFactory(contextProvider, gsonProvider, appStateProvider, logProvider);
  }

  public static CommandCatalogChannelHandler provideCommandCatalog(Context context, Gson gson,
      AppStateRepository appState, LoggerRepository log) {
    // checkNotNullFromProvides throws a NullPointerException when the companion method returns
    // null, so get never hands back null.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideCommandCatalog(context, gson, appState, log));
  }
}
