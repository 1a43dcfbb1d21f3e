/*
 * Builds a CommandTransportRepository for the TCP path. It takes a TransportRepository and a
 * FrameParserRepository from their providers and passes both to
 * DomainModuleProviders.INSTANCE.provideTcpCommandTransport. get resolves both providers on each
 * call and delegates to the static provideTcpCommandTransport, which callers that already hold the
 * two objects can also use directly.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;
import com.velmevo.configurator.domain.repository.transport.TransportRepository;
import com.velmevo.configurator.domain.repository.transport.protocol.FrameParserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideTcpCommandTransportFactory implements Factory<CommandTransportRepository> {
  private final Provider<TransportRepository> transportProvider;

  private final Provider<FrameParserRepository> frameParserProvider;

  private DomainModuleProviders_ProvideTcpCommandTransportFactory(
      Provider<TransportRepository> transportProvider,
      Provider<FrameParserRepository> frameParserProvider) {
    this.transportProvider = transportProvider;
    this.frameParserProvider = frameParserProvider;
  }

  @Override
  public CommandTransportRepository get() {
    // Both providers are asked on every call and this class keeps nothing, so whether the same
    // instance comes back depends on how those providers are scoped.
    return provideTcpCommandTransport(transportProvider.get(), frameParserProvider.get());
  }

  public static DomainModuleProviders_ProvideTcpCommandTransportFactory create(
      Provider<TransportRepository> transportProvider,
      Provider<FrameParserRepository> frameParserProvider) {
    return new DomainModuleProviders_ProvideTcpCommandTransportFactory(transportProvider, frameParserProvider);
  }

  public static CommandTransportRepository provideTcpCommandTransport(
      TransportRepository transport, FrameParserRepository frameParser) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // no caller ever receives null from here.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideTcpCommandTransport(transport, frameParser));
  }
}
