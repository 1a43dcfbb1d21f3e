/*
 * Supplies the LlmCatalog binding by combining a ProxyEndpoint, a GetAccessToken use case and a
 * LoggerRepository. get() resolves them in that order and forwards them to
 * ChatModule.provideLlmCatalog, rejecting a null result. The LlmStream factory takes the same
 * three dependencies.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.chat.ProxyEndpoint;
import com.velmevo.configurator.domain.port.chat.LlmCatalog;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideLlmCatalogFactory implements Factory<LlmCatalog> {
  private final Provider<ProxyEndpoint> endpointProvider;

  private final Provider<GetAccessToken> getAccessTokenProvider;

  private final Provider<LoggerRepository> logProvider;

  private ChatModule_ProvideLlmCatalogFactory(Provider<ProxyEndpoint> endpointProvider,
      Provider<GetAccessToken> getAccessTokenProvider, Provider<LoggerRepository> logProvider) {
    this.endpointProvider = endpointProvider;
    this.getAccessTokenProvider = getAccessTokenProvider;
    this.logProvider = logProvider;
  }

  @Override
  public LlmCatalog get() {
    // Each call resolves the three providers again and calls the module method again, so this
    // factory holds no catalog.
    return provideLlmCatalog(endpointProvider.get(), getAccessTokenProvider.get(), logProvider.get());
  }

  public static ChatModule_ProvideLlmCatalogFactory create(
      Provider<ProxyEndpoint> endpointProvider, Provider<GetAccessToken> getAccessTokenProvider,
      Provider<LoggerRepository> logProvider) {
    return new ChatModule_ProvideLlmCatalogFactory(endpointProvider, getAccessTokenProvider, logProvider);
  }

  /**
   * Usable directly with ready instances; a null return from the module throws
   * NullPointerException.
   */
  public static LlmCatalog provideLlmCatalog(ProxyEndpoint endpoint,
      GetAccessToken getAccessToken, LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideLlmCatalog(endpoint, getAccessToken, log));
  }
}
