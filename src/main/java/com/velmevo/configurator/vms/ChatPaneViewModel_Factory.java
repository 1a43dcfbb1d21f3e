/*
 * Builds ChatPaneViewModel instances for Dagger from a single ChatPaneWidth store. Each get() asks
 * the provider for the store and hands it to newInstance, which calls the constructor.
 */
package com.velmevo.configurator.vms;

import com.velmevo.configurator.domain.port.chat.ChatPaneWidth;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class ChatPaneViewModel_Factory implements Factory<ChatPaneViewModel> {
  private final Provider<ChatPaneWidth> storeProvider;

  private ChatPaneViewModel_Factory(Provider<ChatPaneWidth> storeProvider) {
    this.storeProvider = storeProvider;
  }

  @Override
  public ChatPaneViewModel get() {
    return newInstance(storeProvider.get());
  }

  public static ChatPaneViewModel_Factory create(Provider<ChatPaneWidth> storeProvider) {
    return new ChatPaneViewModel_Factory(storeProvider);
  }

  /**
   * Static path for building the view model when a store is already held.
   */
  public static ChatPaneViewModel newInstance(ChatPaneWidth store) {
    return new ChatPaneViewModel(store);
  }
}
