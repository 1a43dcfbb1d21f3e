/*
 * Registers RemoteFleetViewModel in two Dagger map multibindings under one lazy class key.
 * BindsModule maps the key to the view model, and KeyModule maps it to the constant true, listing
 * the key among bound view models.
 */
package com.velmevo.configurator.vms;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class RemoteFleetViewModel_HiltModules {
  private RemoteFleetViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(RemoteFleetViewModel.class)
    public abstract ViewModel binds(RemoteFleetViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(RemoteFleetViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
