/*
 * Builds the CommandCatalog port from a CommandCatalogSource via ChatModule.provideCommandCatalog.
 * The source is taken from its provider only when get() runs. A null catalog from the module is
 * rejected at once with a NullPointerException.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.commands.CommandCatalog;
import com.velmevo.configurator.domain.port.contract.CommandCatalogSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideCommandCatalogFactory implements Factory<CommandCatalog> {
  private final Provider<CommandCatalogSource> sourceProvider;

  private ChatModule_ProvideCommandCatalogFactory(
      Provider<CommandCatalogSource> sourceProvider) {
    this.sourceProvider = sourceProvider;
  }

  @Override
  public CommandCatalog get() {
    return provideCommandCatalog(sourceProvider.get());
  }

  public static ChatModule_ProvideCommandCatalogFactory create(
      Provider<CommandCatalogSource> sourceProvider) {
    return new ChatModule_ProvideCommandCatalogFactory(sourceProvider);
  }

  /**
   * Static entry for an already-resolved source; get() delegates here, so both routes share the
   * same null check.
   */
  public static CommandCatalog provideCommandCatalog(CommandCatalogSource source) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideCommandCatalog(source));
  }
}
