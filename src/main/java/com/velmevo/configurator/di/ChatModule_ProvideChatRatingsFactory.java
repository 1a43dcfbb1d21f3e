/*
 * Exposes ChatModule.provideChatRatings as a ChatRatings factory, wiring it to a ProxyEndpoint, a
 * GetAccessToken and a LoggerRepository. These three providers are stored at create() and queried
 * only inside get(), in argument order. Their results go to the shared ChatModule.INSTANCE, and a
 * null return is rejected. Because no result is cached, each get() asks the module for a ratings
 * object again.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.chat.ProxyEndpoint;
import com.velmevo.configurator.domain.port.chat.ChatRatings;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideChatRatingsFactory implements Factory<ChatRatings> {
  private final Provider<ProxyEndpoint> endpointProvider;

  private final Provider<GetAccessToken> getAccessTokenProvider;

  private final Provider<LoggerRepository> logProvider;

  private ChatModule_ProvideChatRatingsFactory(Provider<ProxyEndpoint> endpointProvider,
      Provider<GetAccessToken> getAccessTokenProvider, Provider<LoggerRepository> logProvider) {
    this.endpointProvider = endpointProvider;
    this.getAccessTokenProvider = getAccessTokenProvider;
    this.logProvider = logProvider;
  }

  @Override
  public ChatRatings get() {
    // The endpoint is resolved first, then the token source, then the logger. If an earlier
    // provider throws, the later ones are not called.
    return provideChatRatings(endpointProvider.get(), getAccessTokenProvider.get(), logProvider.get());
  }

  public static ChatModule_ProvideChatRatingsFactory create(Provider<ProxyEndpoint> endpointProvider,
      Provider<GetAccessToken> getAccessTokenProvider, Provider<LoggerRepository> logProvider) {
    return new ChatModule_ProvideChatRatingsFactory(endpointProvider, getAccessTokenProvider, logProvider);
  }

  /**
   * checkNotNullFromProvides turns a null from the module method into a NullPointerException, so
   * consumers of ChatRatings never receive null through this path.
   */
  public static ChatRatings provideChatRatings(ProxyEndpoint endpoint,
      GetAccessToken getAccessToken, LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideChatRatings(endpoint, getAccessToken, log));
  }
}
