/*
 * Produces the USB CommandTransportRepository by resolving a TransportRepository and a
 * FrameParserRepository and passing both to
 * DomainModuleProviders.INSTANCE.provideUsbCommandTransport. It mirrors the TCP command transport
 * factory and differs only in the module method it calls. The transport that comes from the
 * provider given to create is the one the result is built on.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;
import com.velmevo.configurator.domain.repository.transport.TransportRepository;
import com.velmevo.configurator.domain.repository.transport.protocol.FrameParserRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideUsbCommandTransportFactory implements Factory<CommandTransportRepository> {
  private final Provider<TransportRepository> transportProvider;

  private final Provider<FrameParserRepository> frameParserProvider;

  private DomainModuleProviders_ProvideUsbCommandTransportFactory(
      Provider<TransportRepository> transportProvider,
      Provider<FrameParserRepository> frameParserProvider) {
    this.transportProvider = transportProvider;
    this.frameParserProvider = frameParserProvider;
  }

  @Override
  public CommandTransportRepository get() {
    // Both providers are resolved left to right on each call, and the results are not stored in
    // the factory.
    return provideUsbCommandTransport(transportProvider.get(), frameParserProvider.get());
  }

  public static DomainModuleProviders_ProvideUsbCommandTransportFactory create(
      Provider<TransportRepository> transportProvider,
      Provider<FrameParserRepository> frameParserProvider) {
    return new DomainModuleProviders_ProvideUsbCommandTransportFactory(transportProvider, frameParserProvider);
  }

  public static CommandTransportRepository provideUsbCommandTransport(
      TransportRepository transport, FrameParserRepository frameParser) {
    // A null returned by the module method is turned into a NullPointerException, so every caller
    // receives a non-null command transport.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideUsbCommandTransport(transport, frameParser));
  }
}
