/*
 * Lets the CommandCatalogChannelHandler stand in wherever a ChannelHandler is injected: get
 * fetches it from the single provider and passes it to the companion's
 * provideCommandCatalogHandler.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.contract.CommandCatalogChannelHandler;
import com.velmevo.configurator.domain.port.contract.ChannelHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ContractModule_Companion_ProvideCommandCatalogHandlerFactory implements Factory<ChannelHandler> {
  private final Provider<CommandCatalogChannelHandler> implProvider;

  private ContractModule_Companion_ProvideCommandCatalogHandlerFactory(
      Provider<CommandCatalogChannelHandler> implProvider) {
    this.implProvider = implProvider;
  }

  @Override
  public ChannelHandler get() {
    // The handler is fetched anew on each call, so whether two ChannelHandler lookups share one
    // object depends on the provider given to create.
    return provideCommandCatalogHandler(implProvider.get());
  }

  public static ContractModule_Companion_ProvideCommandCatalogHandlerFactory create(
      Provider<CommandCatalogChannelHandler> implProvider) {
    return new ContractModule_Companion_ProvideCommandCatalogHandlerFactory(implProvider);
  }

  public static ChannelHandler provideCommandCatalogHandler(CommandCatalogChannelHandler impl) {
    // A null from the companion method becomes a NullPointerException here instead of reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(ContractModule.Companion.provideCommandCatalogHandler(impl));
  }
}
