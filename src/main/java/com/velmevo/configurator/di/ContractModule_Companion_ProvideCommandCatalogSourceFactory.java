/*
 * Presents a CommandCatalogChannelHandler as a CommandCatalogSource: get pulls the handler from
 * its provider and returns what the companion's provideCommandCatalogSource makes of it.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.contract.CommandCatalogChannelHandler;
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideCommandCatalogSourceFactory implements Factory<CommandCatalogSource> {
  private final Provider<CommandCatalogChannelHandler> implProvider;

  private ContractModule_Companion_ProvideCommandCatalogSourceFactory(
      Provider<CommandCatalogChannelHandler> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public CommandCatalogSource get() {
    // Like the ChannelHandler factory, this one takes a Provider of CommandCatalogChannelHandler,
    // so both views start from whatever handler that provider returns on each call.
    return provideCommandCatalogSource(implProvider.get());
  }

  public static ContractModule_Companion_ProvideCommandCatalogSourceFactory create(
      Provider<CommandCatalogChannelHandler> implProvider) {
    return new ContractModule_Companion_ProvideCommandCatalogSourceFactory(implProvider);
  }

  public static CommandCatalogSource provideCommandCatalogSource(
      CommandCatalogChannelHandler impl) {
    // A null from the companion method throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideCommandCatalogSource(impl));
  }
}
