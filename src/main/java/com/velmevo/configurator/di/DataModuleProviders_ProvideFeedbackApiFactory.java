/*
 * Builds a FeedbackApi from three dependencies: an access-token getter, a token parser and a
 * logger. create() stores the three providers for the factory's whole life. Each get() resolves
 * all three afresh and forwards them, in a fixed order, to
 * DataModuleProviders.INSTANCE.provideFeedbackApi, which does the actual construction.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.feedback.FeedbackApi;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.usecase.auth.GetAccessToken;
import com.velmevo.configurator.domain.usecase.auth.ParseAuthToken;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideFeedbackApiFactory implements Factory<FeedbackApi> {
  private final Provider<GetAccessToken> getAccessTokenProvider;

  private final Provider<ParseAuthToken> parseTokenProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideFeedbackApiFactory(
      Provider<GetAccessToken> getAccessTokenProvider, Provider<ParseAuthToken> parseTokenProvider,
      Provider<LoggerRepository> logProvider) {
    this.getAccessTokenProvider = getAccessTokenProvider;
    this.parseTokenProvider = parseTokenProvider;
    this.logProvider = logProvider;
  }

  @Override
  public FeedbackApi get() {
    // Java evaluates the arguments left to right, so the token getter's provider runs before the
    // parser's and the logger's; no result is kept between calls.
    return provideFeedbackApi(getAccessTokenProvider.get(), parseTokenProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideFeedbackApiFactory create(
      Provider<GetAccessToken> getAccessTokenProvider,
      Provider<ParseAuthToken> parseTokenProvider, Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvideFeedbackApiFactory(getAccessTokenProvider, parseTokenProvider, logProvider);
  }

  /**
   * Callable directly with ready-made objects, bypassing the providers, and still subject to the
   * same null check.
   */
  public static FeedbackApi provideFeedbackApi(GetAccessToken getAccessToken,
      ParseAuthToken parseToken, LoggerRepository log) {
    // A null from the module method becomes a NullPointerException here instead of a null
    // FeedbackApi.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideFeedbackApi(getAccessToken, parseToken, log));
  }
}
