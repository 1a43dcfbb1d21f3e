/*
 * Dagger Factory that adapts a RemoteCommandChannel into a CommandTransportRepository through
 * DomainModuleProviders.INSTANCE.provideRemoteCommandTransport. Its only dependency is the channel
 * provider.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.port.remote.RemoteCommandChannel;
import com.velmevo.configurator.domain.repository.transport.CommandTransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DomainModuleProviders_ProvideRemoteCommandTransportFactory implements Factory<CommandTransportRepository> {
  private final Provider<RemoteCommandChannel> channelProvider;

  private DomainModuleProviders_ProvideRemoteCommandTransportFactory(
      Provider<RemoteCommandChannel> channelProvider) {
    this.channelProvider = channelProvider;
  }

  @Override
  public CommandTransportRepository get() {
    // Resolves the channel on every call. Sharing one channel between transports depends on the
    // provider given to create.
    return provideRemoteCommandTransport(channelProvider.get());
  }

  public static DomainModuleProviders_ProvideRemoteCommandTransportFactory create(
      Provider<RemoteCommandChannel> channelProvider) {
    return new DomainModuleProviders_ProvideRemoteCommandTransportFactory(channelProvider);
  }

  public static CommandTransportRepository provideRemoteCommandTransport(
      RemoteCommandChannel channel) {
    // Null from the module method triggers NullPointerException here.
    return Preconditions.checkNotNullFromProvides(DomainModuleProviders.INSTANCE.provideRemoteCommandTransport(channel));
  }
}
