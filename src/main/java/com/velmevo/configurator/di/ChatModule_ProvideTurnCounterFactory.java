/*
 * Supplies the AtomicLong turn counter from ChatModule, which takes no inputs, through one shared
 * stateless factory instance.
 */
package com.velmevo.configurator.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.concurrent.atomic.AtomicLong;

public final class ChatModule_ProvideTurnCounterFactory implements Factory<AtomicLong> {
  @Override
  public AtomicLong get() {
    // This factory keeps no counter, so each get() returns whatever the module method returns on
    // that call.
    return provideTurnCounter();
  }

  public static ChatModule_ProvideTurnCounterFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AtomicLong provideTurnCounter() {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideTurnCounter());
  }

  private static final class InstanceHolder {
    static final ChatModule_ProvideTurnCounterFactory INSTANCE = new ChatModule_ProvideTurnCounterFactory();
  }
}
