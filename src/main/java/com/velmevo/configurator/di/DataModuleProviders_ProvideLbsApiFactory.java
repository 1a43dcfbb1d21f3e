/*
 * Builds the LbsApi from an access-token getter, a Gson instance and a logger. create() stores the
 * three providers. Each get() resolves them in declaration order and passes them to
 * DataModuleProviders.INSTANCE.provideLbsApi. Unlike the feedback API factory, this one takes Gson
 * and no token parser.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.lbs.LbsApi;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideLbsApiFactory implements Factory<LbsApi> {
  private final Provider<GetAccessToken> getAccessTokenProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideLbsApiFactory(
      Provider<GetAccessToken> getAccessTokenProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    this.getAccessTokenProvider = getAccessTokenProvider;
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
  }

  @Override
  public LbsApi get() {
    // All three providers are queried on every call, so each get() reaches the module method anew.
    return provideLbsApi(getAccessTokenProvider.get(), gsonProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideLbsApiFactory create(
      Provider<GetAccessToken> getAccessTokenProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvideLbsApiFactory(getAccessTokenProvider, gsonProvider, logProvider);
  }

  public static LbsApi provideLbsApi(GetAccessToken getAccessToken, Gson gson, LoggerRepository log) {
    // A null LbsApi from the module method becomes a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideLbsApi(getAccessToken, gson, log));
  }
}
