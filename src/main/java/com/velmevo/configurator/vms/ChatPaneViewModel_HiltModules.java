/*
 * Registers ChatPaneViewModel under its class key in two Dagger maps. BindsModule maps the class
 * to the view model, typed as ViewModel, and KeyModule maps the same class to the value true.
 */
package com.velmevo.configurator.vms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ChatPaneViewModel_HiltModules {
  private ChatPaneViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ChatPaneViewModel.class)
    public abstract ViewModel binds(ChatPaneViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ChatPaneViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
