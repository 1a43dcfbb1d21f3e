/*
 * Supplies the TransportRepository for Dagger from a Context through
 * DataModuleProviders.provideBleTransport, so code asking for the transport interface gets the
 * result of that method.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.repository.transport.TransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DataModuleProviders_ProvideBleTransportFactory implements Factory<TransportRepository> {
  private final Provider<Context> contextProvider;

  private DataModuleProviders_ProvideBleTransportFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public TransportRepository get() {
    // The Context is fetched and the transport built again on each call; no instance is cached in
    // the factory.
    return provideBleTransport(contextProvider.get());
  }

  public static DataModuleProviders_ProvideBleTransportFactory create(
      Provider<Context> contextProvider) {
    return new DataModuleProviders_ProvideBleTransportFactory(contextProvider);
  }

  public static TransportRepository provideBleTransport(Context context) {
    // A null result throws a NullPointerException.
    return Preconditions.checkNotNullFromProvides(DataModuleProviders.INSTANCE.provideBleTransport(context));
  }
}
