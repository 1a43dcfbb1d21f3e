/*
 * Supplies a ChatPaneWidth built by ChatModule from an Android Context. The Context is taken from
 * its provider at every get() call and passed to ChatModule.INSTANCE. The result must be non-null,
 * or checkNotNullFromProvides throws.
 */
package com.velmevo.configurator.di;

import android.content.Context;

import com.velmevo.configurator.domain.port.chat.ChatPaneWidth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class ChatModule_ProvideChatPaneWidthFactory implements Factory<ChatPaneWidth> {
  private final Provider<Context> contextProvider;

  private ChatModule_ProvideChatPaneWidthFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatPaneWidth get() {
    return provideChatPaneWidth(contextProvider.get());
  }

  public static ChatModule_ProvideChatPaneWidthFactory create(Provider<Context> contextProvider) {
    return new ChatModule_ProvideChatPaneWidthFactory(contextProvider);
  }

  /**
   * Any sizing logic lives in the module method; this static entry only forwards the Context and
   * guards against a null result.
   */
  public static ChatPaneWidth provideChatPaneWidth(Context context) {
    return Preconditions.checkNotNullFromProvides(ChatModule.INSTANCE.provideChatPaneWidth(context));
  }
}
