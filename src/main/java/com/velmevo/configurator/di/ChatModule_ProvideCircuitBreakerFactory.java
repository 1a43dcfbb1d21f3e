/*
 * Wraps ChatModule.provideCircuitBreaker, which takes no inputs, as a ChatCircuitBreaker factory.
 * The factory itself keeps no breaker, so each get() calls the module method again.
 */
package com.velmevo.configurator.di;

import com.velmevo.configurator.domain.usecase.chat.ChatCircuitBreaker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChatModule_ProvideCircuitBreakerFactory implements Factory<ChatCircuitBreaker> {
  @Override
  public ChatCircuitBreaker get() {
    return provideCircuitBreaker();
  }

  public static ChatModule_ProvideCircuitBreakerFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ChatCircuitBreaker provideCircuitBreaker() {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideCircuitBreaker());
  }

  /**
   * This holder is initialized on the first create() call, so the single shared factory is built
   * lazily and thread-safely by the JVM.
   */
  private static final class InstanceHolder {
    static final ChatModule_ProvideCircuitBreakerFactory INSTANCE = new ChatModule_ProvideCircuitBreakerFactory();
  }
}
