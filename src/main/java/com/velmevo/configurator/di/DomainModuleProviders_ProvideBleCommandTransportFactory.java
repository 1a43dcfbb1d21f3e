/*
 * Supplies a CommandTransportRepository by combining four inputs in
 * DomainModuleProviders.INSTANCE.provideBleCommandTransport: a TransportRepository, a
 * GalileoProtocolParserRepository, a PacketAssemblerRepository and a LoggerRepository. The result
 * has the type the command queue factory consumes. The TransportRepository input has the type the
 * USB transport factory yields. Each get resolves all four providers in declaration order and
 * forwards the values unchanged.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.LoggerRepository;
import com.velmevo.configurator.domain.repository.ble.PacketAssemblerRepository;
import com.velmevo.configurator.domain.repository.parser.GalileoProtocolParserRepository;
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;
import com.velmevo.configurator.domain.repository.transport.TransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideBleCommandTransportFactory implements Factory<CommandTransportRepository> {
  /**
   * Resolved only inside get, so creating the factory does not create a transport.
   */
  private final Provider<TransportRepository> transportProvider;

  private final Provider<GalileoProtocolParserRepository> protocolProvider;

  private final Provider<PacketAssemblerRepository> assemblerProvider;

  private final Provider<LoggerRepository> logProvider;

  private DomainModuleProviders_ProvideBleCommandTransportFactory(
      Provider<TransportRepository> transportProvider,
      Provider<GalileoProtocolParserRepository> protocolProvider,
      Provider<PacketAssemblerRepository> assemblerProvider,
      Provider<LoggerRepository> logProvider) {
    this.transportProvider = transportProvider;
    this.protocolProvider = protocolProvider;
    this.assemblerProvider = assemblerProvider;
    this.logProvider = logProvider;
  }

  @Override
  public CommandTransportRepository get() {
    // The argument order must match the module method's parameters: transport, protocol parser,
    // packet assembler, logger.
    return provideBleCommandTransport(transportProvider.get(), protocolProvider.get(), assemblerProvider.get(), logProvider.get());
  }

  public static DomainModuleProviders_ProvideBleCommandTransportFactory create(
      Provider<TransportRepository> transportProvider,
      Provider<GalileoProtocolParserRepository> protocolProvider,
      Provider<PacketAssemblerRepository> assemblerProvider,
      Provider<LoggerRepository> logProvider) {
    return new DomainModuleProviders_ProvideBleCommandTransportFactory(transportProvider, protocolProvider, assemblerProvider, logProvider);
  }

  public static CommandTransportRepository provideBleCommandTransport(
      TransportRepository transport, GalileoProtocolParserRepository protocolParser,
      PacketAssemblerRepository packetAssembler, LoggerRepository log) {
    // A null from the module becomes a NullPointerException here, so get never returns null.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideBleCommandTransport(transport, protocolParser, packetAssembler, log));
  }
}
