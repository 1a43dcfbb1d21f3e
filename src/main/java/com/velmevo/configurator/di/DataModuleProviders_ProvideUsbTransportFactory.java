/*
 * Supplies a TransportRepository built by DataModuleProviders.INSTANCE.provideUsbTransport from a
 * Context and a ForegroundActivities object. Both are resolved from their providers each time get
 * runs.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.data.adapter.lifecycle.ForegroundActivities;
import com.velmevo.configurator.domain.repository.transport.TransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideUsbTransportFactory implements Factory<TransportRepository> {
  private final Provider<Context> contextProvider;

  private final Provider<ForegroundActivities> foregroundProvider;

  private DataModuleProviders_ProvideUsbTransportFactory(Provider<Context> contextProvider,
      Provider<ForegroundActivities> foregroundProvider) {
    this.contextProvider = contextProvider;
    this.foregroundProvider = foregroundProvider;
  }

  @Override
  public TransportRepository get() {
    // Context is fetched before ForegroundActivities because Java evaluates arguments left to
    // right.
    return provideUsbTransport(contextProvider.get(), foregroundProvider.get());
  }

  public static DataModuleProviders_ProvideUsbTransportFactory create(
      Provider<Context> contextProvider, Provider<ForegroundActivities> foregroundProvider) {
    // create just wraps the two providers, and no transport is built until get is called.
    return new DataModuleProviders_ProvideUsbTransportFactory(contextProvider, foregroundProvider);
  }

  public static TransportRepository provideUsbTransport(Context context,
      ForegroundActivities foreground) {
    // Throws a NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideUsbTransport(context, foreground));
  }
}
