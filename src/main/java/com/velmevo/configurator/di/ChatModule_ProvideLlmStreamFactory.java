/*
 * Supplies the LlmStream binding from a ProxyEndpoint, a GetAccessToken use case and a
 * LoggerRepository, resolved through providers in that order when get() runs. The result of
 * ChatModule.provideLlmStream is null-checked before it is returned. The SendChatMessage factory
 * takes this stream as one of its dependencies.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.chat.ProxyEndpoint;
import com.velmevo.configurator.domain.port.chat.LlmStream;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideLlmStreamFactory implements Factory<LlmStream> {
  private final Provider<ProxyEndpoint> endpointProvider;

  private final Provider<GetAccessToken> getAccessTokenProvider;

  private final Provider<LoggerRepository> logProvider;

  private ChatModule_ProvideLlmStreamFactory(Provider<ProxyEndpoint> endpointProvider,
      Provider<GetAccessToken> getAccessTokenProvider, Provider<LoggerRepository> logProvider) {
    this.endpointProvider = endpointProvider;
    this.getAccessTokenProvider = getAccessTokenProvider;
    this.logProvider = logProvider;
  }

  @Override
  public LlmStream get() {
    // No stream is kept here, so every call resolves the endpoint, token use case and logger again
    // and calls the module once more.
    return provideLlmStream(endpointProvider.get(), getAccessTokenProvider.get(), logProvider.get());
  }

  public static ChatModule_ProvideLlmStreamFactory create(
      Provider<ProxyEndpoint> endpointProvider, Provider<GetAccessToken> getAccessTokenProvider,
      Provider<LoggerRepository> logProvider) {
    return new ChatModule_ProvideLlmStreamFactory(endpointProvider, getAccessTokenProvider, logProvider);
  }

  public static LlmStream provideLlmStream(ProxyEndpoint endpoint, GetAccessToken getAccessToken,
      LoggerRepository log) {
    // NullPointerException is thrown here if the module method returns null.
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideLlmStream(endpoint, getAccessToken, log));
  }
}
