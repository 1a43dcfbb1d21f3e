/*
 * Supplies a RemoteCommandStream from the same three input types the RemoteApi factory uses: a
 * GetAccessToken use case, a Gson and a LoggerRepository. get resolves all three providers on each
 * call and forwards them to DataModuleProviders.INSTANCE.provideRemoteCommandStream. The module's
 * result is null-checked before it is returned.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.remote.RemoteCommandStream;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideRemoteCommandStreamFactory implements Factory<RemoteCommandStream> {
  private final Provider<GetAccessToken> getAccessTokenProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideRemoteCommandStreamFactory(
      Provider<GetAccessToken> getAccessTokenProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    this.getAccessTokenProvider = getAccessTokenProvider;
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
  }

  @Override
  public RemoteCommandStream get() {
    // Nothing is cached here, so two get calls run the module method twice. Whether they yield the
    // same stream depends only on DataModuleProviders.
    return provideRemoteCommandStream(getAccessTokenProvider.get(), gsonProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideRemoteCommandStreamFactory create(
      Provider<GetAccessToken> getAccessTokenProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvideRemoteCommandStreamFactory(getAccessTokenProvider, gsonProvider, logProvider);
  }

  public static RemoteCommandStream provideRemoteCommandStream(GetAccessToken getAccessToken,
      Gson gson, LoggerRepository log) {
    // A null from the module method becomes a NullPointerException here instead of reaching the
    // caller.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideRemoteCommandStream(getAccessToken, gson, log));
  }
}
