/*
 * Dagger Factory that builds a TransportRepository from a RemoteCommandChannel and a
 * LoggerRepository via DomainModuleProviders.INSTANCE.provideRemoteTransport. It consumes the same
 * channel type as the command-transport factory but yields the broader TransportRepository and
 * also takes a logger.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.remote.RemoteCommandChannel;
import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.transport.TransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideRemoteTransportFactory implements Factory<TransportRepository> {
  private final Provider<RemoteCommandChannel> channelProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideRemoteTransportFactory(
      Provider<RemoteCommandChannel> channelProvider, Provider<LoggerRepository> logProvider) {
    this.channelProvider = channelProvider;
    this.logProvider = logProvider;
  }

  @Override
  public TransportRepository get() {
    // Channel first, then logger, both resolved anew on each call because this class holds no
    // instance.
    return provideRemoteTransport(channelProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideRemoteTransportFactory create(
      Provider<RemoteCommandChannel> channelProvider, Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideRemoteTransportFactory(channelProvider, logProvider);
  }

  public static TransportRepository provideRemoteTransport(RemoteCommandChannel channel,
      LoggerRepository log) {
    // The static form accepts already-resolved arguments. A null result is rejected with
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideRemoteTransport(channel, log));
  }
}
