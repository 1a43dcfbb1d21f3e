/*
 * Supplies the TCP TransportRepository by passing a LoggerRepository and a CoroutineScope, each
 * taken from its provider, into DomainModuleProviders.INSTANCE.provideTcpTransport. create only
 * stores the two providers, and nothing is resolved until get runs.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.transport.TransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class DomainModuleProviders_ProvideTcpTransportFactory implements Factory<TransportRepository> {
  private final Provider<LoggerRepository> logProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private DomainModuleProviders_ProvideTcpTransportFactory(Provider<LoggerRepository> logProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.logProvider = logProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public TransportRepository get() {
    // The logger is resolved before the scope because Java evaluates arguments left to right, and
    // neither result is kept between calls.
    return provideTcpTransport(logProvider.get(), scopeProvider.get());
  }

  public static DomainModuleProviders_ProvideTcpTransportFactory create(
      Provider<LoggerRepository> logProvider, Provider<CoroutineScope> scopeProvider) {
    return new DomainModuleProviders_ProvideTcpTransportFactory(logProvider, scopeProvider);
  }

  public static TransportRepository provideTcpTransport(LoggerRepository log,
      CoroutineScope scope) {
    // A null from the module method becomes a NullPointerException here instead of being returned.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideTcpTransport(log, scope));
  }
}
