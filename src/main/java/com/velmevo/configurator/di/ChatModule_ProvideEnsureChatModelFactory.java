/*
 * Produces EnsureChatModel from a ChatStore and an LlmCatalog, both taken from providers at the
 * moment get() runs and passed to ChatModule; a null result from the module is rejected.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.chat.ChatStore;
import com.velmevo.configurator.domain.port.chat.LlmCatalog;
import com.velmevo.configurator.domain.usecase.chat.EnsureChatModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideEnsureChatModelFactory implements Factory<EnsureChatModel> {
  private final Provider<ChatStore> storeProvider;

  private final Provider<LlmCatalog> catalogProvider;

  private ChatModule_ProvideEnsureChatModelFactory(Provider<ChatStore> storeProvider,
      Provider<LlmCatalog> catalogProvider) {
    this.storeProvider = storeProvider;
    this.catalogProvider = catalogProvider;
  }

  @Override
  public EnsureChatModel get() {
    // Java evaluates arguments left to right, so the store is resolved before the catalog, and
    // both are fetched again on every call.
    return provideEnsureChatModel(storeProvider.get(), catalogProvider.get());
  }

  public static ChatModule_ProvideEnsureChatModelFactory create(Provider<ChatStore> storeProvider,
      Provider<LlmCatalog> catalogProvider) {
    return new ChatModule_ProvideEnsureChatModelFactory(storeProvider, catalogProvider);
  }

  /**
   * Static entry that builds the use case from instances the caller already holds, skipping the
   * providers; the same null check applies.
   */
  public static EnsureChatModel provideEnsureChatModel(ChatStore store, LlmCatalog catalog) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideEnsureChatModel(store, catalog));
  }
}
