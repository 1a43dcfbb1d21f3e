/*
 * Creates the FeedbackQueue from an Android Context, a Gson instance and a logger by forwarding
 * them to DataModuleProviders.INSTANCE.provideFeedbackQueue. create() captures the three
 * providers. Each get() resolves them in declaration order and delegates, with nothing cached in
 * between.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.feedback.FeedbackQueue;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideFeedbackQueueFactory implements Factory<FeedbackQueue> {
  private final Provider<Context> contextProvider;

  /**
   * Gson is passed through untouched; how the queue uses it is decided inside
   * provideFeedbackQueue.
   */
  private final Provider<Gson> gsonProvider;

  private final Provider<LoggerRepository> logProvider;

  private DataModuleProviders_ProvideFeedbackQueueFactory(Provider<Context> contextProvider,
      Provider<Gson> gsonProvider, Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.gsonProvider = gsonProvider;
    this.logProvider = logProvider;
  }

  @Override
  public FeedbackQueue get() {
    return provideFeedbackQueue(contextProvider.get(), gsonProvider.get(), logProvider.get());
  }

  public static DataModuleProviders_ProvideFeedbackQueueFactory create(
      Provider<Context> contextProvider, Provider<Gson> gsonProvider,
      Provider<LoggerRepository> logProvider) {
    return new DataModuleProviders_ProvideFeedbackQueueFactory(contextProvider, gsonProvider, logProvider);
  }

  public static FeedbackQueue provideFeedbackQueue(Context context, Gson gson, LoggerRepository log) {
    // Throws a NullPointerException if provideFeedbackQueue returns null, so callers of get()
    // never receive a null queue.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideFeedbackQueue(context, gson, log));
  }
}
