/*
 * Dagger Factory that creates a RemoteCommandChannel from a RemoteApi, a RemoteCommandStream, a
 * CoroutineScope and a LoggerRepository. get pulls one instance from each provider and delegates
 * to the static provideRemoteCommandChannel, which calls DomainModuleProviders.INSTANCE and
 * rejects null. RemoteCommandChannel is the type that the remote transport factories in this
 * package take as input.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.remote.RemoteApi;
import com.velmevo.configurator.domain.port.remote.RemoteCommandChannel;
import com.velmevo.configurator.domain.port.remote.RemoteCommandStream;
import com.velmevo.configurator.domain.repository.LoggerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DomainModuleProviders_ProvideRemoteCommandChannelFactory implements Factory<RemoteCommandChannel> {
  private final Provider<RemoteApi> apiProvider;

  private final Provider<RemoteCommandStream> streamProvider;

  /**
   * The scope is only forwarded to the module method. This factory neither starts nor cancels
   * coroutines in it.
   */
  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideRemoteCommandChannelFactory(Provider<RemoteApi> apiProvider,
      Provider<RemoteCommandStream> streamProvider, Provider<CoroutineScope> scopeProvider,
      Provider<LoggerRepository> logProvider) {
    this.apiProvider = apiProvider;
    this.streamProvider = streamProvider;
    this.scopeProvider = scopeProvider;
    this.logProvider = logProvider;
  }

  @Override
  public RemoteCommandChannel get() {
    // The argument order must match the module method: api, stream, scope, log. Providers are
    // resolved in that order on every call, with no caching in between.
    return provideRemoteCommandChannel(apiProvider.get(), streamProvider.get(), scopeProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideRemoteCommandChannelFactory create(
      Provider<RemoteApi> apiProvider, Provider<RemoteCommandStream> streamProvider,
      Provider<CoroutineScope> scopeProvider, Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideRemoteCommandChannelFactory(apiProvider, streamProvider, scopeProvider, logProvider);
  }

  public static RemoteCommandChannel provideRemoteCommandChannel(RemoteApi api,
      RemoteCommandStream stream, CoroutineScope scope, LoggerRepository log) {
    // Being static, it can build a channel from already-resolved arguments. A null result from the
    // module method is rejected with NullPointerException.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideRemoteCommandChannel(api, stream, scope, log));
  }
}
