/*
 * Assembles a TransportFactory from four transport families: USB, BLE, remote and TCP. Each family
 * contributes a TransportRepository, a CommandTransportRepository and a CommandQueueRepository.
 * The class keeps one provider per object, twelve in all. get resolves every provider and hands
 * the twelve results to DomainModuleProviders.INSTANCE.provideTransportFactory through the static
 * provideTransportFactory. Arguments are matched only by position, and several share a type. The
 * order used in the constructor, create, get and provideTransportFactory must therefore stay
 * identical in all four places.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.repository.transport.CommandQueueRepository;
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;
import com.velmevo.configurator.domain.repository.transport.TransportFactory;
import com.velmevo.configurator.domain.repository.transport.TransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideTransportFactoryFactory implements Factory<TransportFactory> {
  /**
   * The twelve provider fields use only three types, so the compiler cannot tell the USB transport
   * from the BLE transport. Each field reaches the right module argument only through the position
   * at which get passes it.
   */
  private final Provider<TransportRepository> usbTransportProvider;

  private final Provider<TransportRepository> bleTransportProvider;

  private final Provider<CommandTransportRepository> usbCommandTransportProvider;

  private final Provider<CommandTransportRepository> bleCommandTransportProvider;

  private final Provider<CommandQueueRepository> usbCommandQueueProvider;

  private final Provider<CommandQueueRepository> bleCommandQueueProvider;

  private final Provider<TransportRepository> remoteTransportProvider;

  private final Provider<CommandTransportRepository> remoteCommandTransportProvider;

  private final Provider<CommandQueueRepository> remoteCommandQueueProvider;

  private final Provider<TransportRepository> tcpTransportProvider;

  private final Provider<CommandTransportRepository> tcpCommandTransportProvider;

  private final Provider<CommandQueueRepository> tcpCommandQueueProvider;

  /**
   * Private so that instances come only from create, and the constructor just stores the providers
   * without resolving any of them.
   */
  private DomainModuleProviders_ProvideTransportFactoryFactory(
      Provider<TransportRepository> usbTransportProvider,
      Provider<TransportRepository> bleTransportProvider,
      Provider<CommandTransportRepository> usbCommandTransportProvider,
      Provider<CommandTransportRepository> bleCommandTransportProvider,
      Provider<CommandQueueRepository> usbCommandQueueProvider,
      Provider<CommandQueueRepository> bleCommandQueueProvider,
      Provider<TransportRepository> remoteTransportProvider,
      Provider<CommandTransportRepository> remoteCommandTransportProvider,
      Provider<CommandQueueRepository> remoteCommandQueueProvider,
      Provider<TransportRepository> tcpTransportProvider,
      Provider<CommandTransportRepository> tcpCommandTransportProvider,
      Provider<CommandQueueRepository> tcpCommandQueueProvider) {
    this.usbTransportProvider = usbTransportProvider;
    this.bleTransportProvider = bleTransportProvider;
    this.usbCommandTransportProvider = usbCommandTransportProvider;
    this.bleCommandTransportProvider = bleCommandTransportProvider;
    this.usbCommandQueueProvider = usbCommandQueueProvider;
    this.bleCommandQueueProvider = bleCommandQueueProvider;
    this.remoteTransportProvider = remoteTransportProvider;
    this.remoteCommandTransportProvider = remoteCommandTransportProvider;
    this.remoteCommandQueueProvider = remoteCommandQueueProvider;
    this.tcpTransportProvider = tcpTransportProvider;
    this.tcpCommandTransportProvider = tcpCommandTransportProvider;
    this.tcpCommandQueueProvider = tcpCommandQueueProvider;
  }

  @Override
  public TransportFactory get() {
    // All twelve providers are resolved on every call, left to right in argument order, before the
    // module method runs. A provider that throws ends the call, and the providers after it in the
    // list are never resolved.
    return provideTransportFactory(usbTransportProvider.get(), bleTransportProvider.get(), usbCommandTransportProvider.get(), bleCommandTransportProvider.get(), usbCommandQueueProvider.get(), bleCommandQueueProvider.get(), remoteTransportProvider.get(), remoteCommandTransportProvider.get(), remoteCommandQueueProvider.get(), tcpTransportProvider.get(), tcpCommandTransportProvider.get(), tcpCommandQueueProvider.get());
  }

  /**
   * The parameter order matches the constructor's, and each of the three provider types appears
   * four times. A swap between two families here would still compile but would wire the wrong
   * objects.
   */
  public static DomainModuleProviders_ProvideTransportFactoryFactory create(
      Provider<TransportRepository> usbTransportProvider,
      Provider<TransportRepository> bleTransportProvider,
      Provider<CommandTransportRepository> usbCommandTransportProvider,
      Provider<CommandTransportRepository> bleCommandTransportProvider,
      Provider<CommandQueueRepository> usbCommandQueueProvider,
      Provider<CommandQueueRepository> bleCommandQueueProvider,
      Provider<TransportRepository> remoteTransportProvider,
      Provider<CommandTransportRepository> remoteCommandTransportProvider,
      Provider<CommandQueueRepository> remoteCommandQueueProvider,
      Provider<TransportRepository> tcpTransportProvider,
      Provider<CommandTransportRepository> tcpCommandTransportProvider,
      Provider<CommandQueueRepository> tcpCommandQueueProvider) {
    return new DomainModuleProviders_ProvideTransportFactoryFactory(usbTransportProvider, bleTransportProvider, usbCommandTransportProvider, bleCommandTransportProvider, usbCommandQueueProvider, bleCommandQueueProvider, remoteTransportProvider, remoteCommandTransportProvider, remoteCommandQueueProvider, tcpTransportProvider, tcpCommandTransportProvider, tcpCommandQueueProvider);
  }

  public static TransportFactory provideTransportFactory(TransportRepository usbTransport,
      TransportRepository bleTransport, CommandTransportRepository usbCommandTransport,
      CommandTransportRepository bleCommandTransport, CommandQueueRepository usbCommandQueue,
      CommandQueueRepository bleCommandQueue, TransportRepository remoteTransport,
      CommandTransportRepository remoteCommandTransport,
      CommandQueueRepository remoteCommandQueue, TransportRepository tcpTransport,
      CommandTransportRepository tcpCommandTransport, CommandQueueRepository tcpCommandQueue) {
    // Code that already holds the twelve objects can call this directly. The null check turns a
    // null from the module method into a NullPointerException rather than letting it reach the
    // dependency graph.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideTransportFactory(usbTransport, bleTransport, usbCommandTransport, bleCommandTransport, usbCommandQueue, bleCommandQueue, remoteTransport, remoteCommandTransport, remoteCommandQueue, tcpTransport, tcpCommandTransport, tcpCommandQueue));
  }
}
