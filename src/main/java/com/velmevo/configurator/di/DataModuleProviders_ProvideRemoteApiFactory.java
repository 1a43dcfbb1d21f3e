/*
 * Supplies a RemoteApi built from a GetAccessToken use case, a Gson and a LoggerRepository. Each
 * is read from its provider on every get call and passed to
 * DataModuleProviders.INSTANCE.provideRemoteApi. The private constructor leaves create as the only
 * way to build the factory.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.remote.RemoteApi;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideRemoteApiFactory implements Factory<RemoteApi> {
  /**
   * Held as a provider rather than a value, so the access-token use case is resolved only when get
   * runs, not when the factory is created.
   */
  private final Provider<GetAccessToken> getAccessTokenProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideRemoteApiFactory(
      Provider<GetAccessToken> getAccessTokenProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    this.getAccessTokenProvider = getAccessTokenProvider;
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
  }

  @Override
  public RemoteApi get() {
    return provideRemoteApi(getAccessTokenProvider.get(), gsonProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideRemoteApiFactory create(
      Provider<GetAccessToken> getAccessTokenProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvideRemoteApiFactory(getAccessTokenProvider, gsonProvider, logProvider);
  }

  public static RemoteApi provideRemoteApi(GetAccessToken getAccessToken, Gson gson,
      LoggerRepository log) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // a RemoteApi handed out here is never null.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideRemoteApi(getAccessToken, gson, log));
  }
}
