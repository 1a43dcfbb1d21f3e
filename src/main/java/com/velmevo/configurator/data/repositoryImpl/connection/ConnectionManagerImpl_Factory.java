/*
 * Assembles a ConnectionManagerImpl from a TransportFactory and a LoggerRepository, each taken
 * from its own provider. Both providers are stored at create() and read only in get(). Java
 * evaluates arguments left to right, so the transport provider is asked first. If it throws, the
 * logger provider is never queried and no manager is built.
 */
package com.velmevo.configurator.data.repositoryImpl.connection;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.transport.TransportFactory;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ConnectionManagerImpl_Factory implements Factory<ConnectionManagerImpl> {
  private final Provider<TransportFactory> transportFactoryProvider;

  private final Provider<LoggerRepository> logProvider;

  private ConnectionManagerImpl_Factory(Provider<TransportFactory> transportFactoryProvider,
      Provider<LoggerRepository> logProvider) {
    this.transportFactoryProvider = transportFactoryProvider;
    this.logProvider = logProvider;
  }

  @Override
  public ConnectionManagerImpl get() {
    return newInstance(transportFactoryProvider.get(), logProvider.get());
  }

  /**
   * The parameter order here matches the constructor, transport first and logger second; swapping
   * providers of these two distinct types would not compile.
   */
  public static ConnectionManagerImpl_Factory create(
      Provider<TransportFactory> transportFactoryProvider, Provider<LoggerRepository> logProvider) {
    return new ConnectionManagerImpl_Factory(transportFactoryProvider, logProvider);
  }

  /**
   * Static route for callers that already hold both collaborators; get() funnels through it as
   * well.
   */
  public static ConnectionManagerImpl newInstance(TransportFactory transportFactory,
      LoggerRepository log) {
    return new ConnectionManagerImpl(transportFactory, log);
  }
}
