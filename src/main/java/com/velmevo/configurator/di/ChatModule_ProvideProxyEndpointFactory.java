/*
 * Supplies a ProxyEndpoint from ChatModule with no inputs, through one shared factory instance.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.data.adapter.chat.ProxyEndpoint;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChatModule_ProvideProxyEndpointFactory implements Factory<ProxyEndpoint> {
  @Override
  public ProxyEndpoint get() {
    return provideProxyEndpoint();
  }

  public static ChatModule_ProvideProxyEndpointFactory create() {
    // Every create() returns the same holder instance, which works because the factory has no
    // fields.
    return InstanceHolder.INSTANCE;
  }

  public static ProxyEndpoint provideProxyEndpoint() {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideProxyEndpoint());
  }

  private static final class InstanceHolder {
    /**
     * The JVM initializes the holder class once, on first use, so creation is lazy and needs no
     * locking.
     */
    static final ChatModule_ProvideProxyEndpointFactory INSTANCE = new ChatModule_ProvideProxyEndpointFactory();
  }
}
