/*
 * Produces a ChatStore through ChatModule.provideChatStore, using an Android Context and a
 * LoggerRepository drawn from their providers on each get() call. The context is resolved before
 * the logger. The module's result is null-checked before being returned.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.chat.ChatStore;
import com.velmevo.configurator.domain.repository.LoggerRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideChatStoreFactory implements Factory<ChatStore> {
  private final Provider<Context> contextProvider;

  private final Provider<LoggerRepository> logProvider;

  private ChatModule_ProvideChatStoreFactory(Provider<Context> contextProvider,
      Provider<LoggerRepository> logProvider) {
    this.contextProvider = contextProvider;
    this.logProvider = logProvider;
  }

  @Override
  public ChatStore get() {
    return provideChatStore(contextProvider.get(), logProvider.get());
  }

  /**
   * Keeps both providers without resolving them, so neither the Context nor the logger is touched
   * until the first get().
   */
  public static ChatModule_ProvideChatStoreFactory create(Provider<Context> contextProvider,
      Provider<LoggerRepository> logProvider) {
    return new ChatModule_ProvideChatStoreFactory(contextProvider, logProvider);
  }

  /**
   * Static path for callers that already hold both arguments; it still throws a
   * NullPointerException if the module returns null.
   */
  public static ChatStore provideChatStore(Context context, LoggerRepository log) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideChatStore(context, log));
  }
}
