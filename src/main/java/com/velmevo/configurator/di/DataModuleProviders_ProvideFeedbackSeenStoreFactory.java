/*
 * Supplies the FeedbackSeenStore by passing a Context from its provider to
 * DataModuleProviders.INSTANCE.provideFeedbackSeenStore. The provider is fixed at create(), and
 * each get() repeats the call without caching.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.feedback.FeedbackSeenStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideFeedbackSeenStoreFactory implements Factory<FeedbackSeenStore> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideFeedbackSeenStoreFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public FeedbackSeenStore get() {
    return provideFeedbackSeenStore(contextProvider.get());
  }

  public static DataModuleProviders_ProvideFeedbackSeenStoreFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvideFeedbackSeenStoreFactory(contextProvider);
  }

  public static FeedbackSeenStore provideFeedbackSeenStore(Context context) {
    // checkNotNullFromProvides turns a null store into a NullPointerException at injection time.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideFeedbackSeenStore(context));
  }
}
